#!/usr/bin/env bash
# Android resource/AAR step of the Maven build (run by maven-antrun-plugin in generate-sources).
#   android-prep.sh <project dir> <build dir (target)> <app package>
# Input: the AARs that maven-dependency-plugin copied in "initialize" to
#   <target>/aars/main (runtime scope) and <target>/aars/test (test scope; also holds the main ones),
#   named <groupId>.<artifactId>-<version>.aar.
# It
#  1. unpacks each AAR into <target>/aar/<name>/ and unzips its classes.jar and libs/*.jar into
#     <target>/classes (test-only AARs into <target>/test-classes), so javac and surefire see them;
#  2. merges the AARs' assets and src/main/assets (the app's win) into <target>/merged-assets;
#  3. runs aapt once over the app's resources and every AAR's: R.java for the app package and for
#     each library package with resources -> <target>/generated-sources/r,
#     compiled resource table -> <target>/resources.ap_;
#  4. writes <target>/test-classes/com/android/tools/test_config.properties for Robolectric's
#     binary resource mode.
# Steps 1-2 are redone when an AAR is newer than their stamp, step 3 when a resource, asset,
# the manifest or an AAR is newer than resources.ap_. After a version change: mvn clean.
set -euo pipefail

BASE=$(cd "$1" && pwd)
TARGET=$2
PKG=$3
mkdir -p "$TARGET"
TARGET=$(cd "$TARGET" && pwd)

FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
UNPACKED=$TARGET/aar
MERGED_ASSETS=$TARGET/merged-assets
R_DIR=$TARGET/generated-sources/r
AP=$TARGET/resources.ap_

command -v "$AAPT" >/dev/null || { echo "android-prep: aapt not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }
[ -f "$MANIFEST" ] || { echo "android-prep: $MANIFEST missing" >&2; exit 1; }

shopt -s nullglob
# File names are <groupId>.<artifactId>-<version>.aar. The old support library's AARs
# (com.android.support.*, wanted by SlidingUpPanel and Picasso) come first, so androidx classes
# of the same name (android.support.v4.os.ResultReceiver, ...) overwrite theirs; their resources
# are left out of aapt (they redefine androidx attributes in incompatible formats), but their R
# classes are generated, from the androidx resources of the same names.
MAIN_AARS=("$TARGET"/aars/main/com.android.support.*.aar)
for a in "$TARGET"/aars/main/*.aar; do
  case $(basename "$a") in com.android.support.*) ;; *) MAIN_AARS+=("$a") ;; esac
done
TEST_AARS=()
for a in "$TARGET"/aars/test/*.aar; do
  [ -e "$TARGET/aars/main/$(basename "$a")" ] || TEST_AARS+=("$a")
done

# newer_than REF FILE...: true if REF is missing or any FILE/dir tree is newer than it
newer_than() {
  local ref=$1; shift
  [ -e "$ref" ] || return 0
  local p
  for p in "$@"; do
    [ -e "$p" ] || continue
    [ -n "$(find "$p" -newer "$ref" -print -quit)" ] && return 0
  done
  return 1
}

unpack_classes() { # aar-dir dest
  local d=$1 dest=$2 j
  mkdir -p "$dest"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # exit 1 = warnings only (e.g. an empty classes.jar)
    unzip -qo "$j" -d "$dest" || [ $? -eq 1 ]
  done
}

STAMP=$UNPACKED/.stamp
if [ ! -d "$TARGET/classes/androidx" ] || newer_than "$STAMP" "${MAIN_AARS[@]}" "${TEST_AARS[@]}"; then
  rm -rf "$UNPACKED" "$MERGED_ASSETS"
  mkdir -p "$UNPACKED/test" "$MERGED_ASSETS"
  for a in "${MAIN_AARS[@]}"; do
    d=$UNPACKED/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    unpack_classes "$d" "$TARGET/classes"
    [ -d "$d/assets" ] && cp -R "$d/assets/." "$MERGED_ASSETS/"
  done
  for a in "${TEST_AARS[@]}"; do
    d=$UNPACKED/test/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    unpack_classes "$d" "$TARGET/test-classes"
  done
  touch "$STAMP"
fi
# the app's assets go over the libraries' (cheap: always)
[ -d "$APP_ASSETS" ] && cp -R "$APP_ASSETS/." "$MERGED_ASSETS/"

if newer_than "$AP" "$MANIFEST" "$RES" "$APP_ASSETS" "$STAMP" "$0" || [ ! -d "$R_DIR" ]; then
  args=(package -f -m --auto-add-overlay -M "$MANIFEST")
  [ -d "$RES" ] && args+=(-S "$RES")
  extra=()
  for a in "${MAIN_AARS[@]}"; do
    d=$UNPACKED/$(basename "$a" .aar)
    has_res=
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && has_res=1
    case $(basename "$a") in
      com.android.support.*) ;;        # resources left out; R class kept (see above)
      *) [ -n "$has_res" ] && args+=(-S "$d/res")
         # R class only for libraries with resources of their own (those without res/ here
         # don't refer to an R class of their own)
         [ -n "$has_res" ] || continue ;;
    esac
    # and none for those whose R.txt is empty
    [ -s "$d/R.txt" ] || continue
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && extra+=("$p")
  done
  if [ ${#extra[@]} -gt 0 ]; then
    args+=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd:)")
  fi
  args+=(-A "$MERGED_ASSETS" -I "$FRAMEWORK_RES" -J "$R_DIR" -F "$AP")
  rm -rf "$R_DIR"
  mkdir -p "$R_DIR"
  echo "android-prep: aapt over app + ${#extra[@]} library packages"
  "$AAPT" "${args[@]}"
fi

CFG_DIR=$TARGET/test-classes/com/android/tools
mkdir -p "$CFG_DIR"
cat > "$CFG_DIR/test_config.properties" <<PROPS
android_resource_apk=$AP
android_merged_manifest=$MANIFEST
android_merged_assets=$MERGED_ASSETS
android_custom_package=$PKG
PROPS
