/*
 * Builds the dashboard screen: it inflates the layout, adds two items to the bottom navigation
 * view and turns that view's callbacks into fragment switches in the fragment_dash container.
 * switchFragment performs every switch. It replaces the current fragment and sets the action bar
 * title to the tag, except for the search tag, whose fragment is added on top and pushed on the
 * back stack. At creation the first fragment depends on NetworkHelper: SongsFragment when a
 * network is available, otherwise DownloadFragment.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.k;
import com.irfaan008.irbottomnavigation.l;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.xity_90.MainActivity;
import com.evdevex.xity_90.R;

public class DashboardFragment extends Fragment{
    /**
     * The bottom bar of this dashboard's view.
     */
    SpaceNavigationView spaceNavigation;
    NetworkHelper session;
    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_dashboard,container,false);
        setHasOptionsMenu(true);
        // Assigned before any switch, because switchFragment uses it and the initial switch at the
        // end of this method would otherwise hit a null manager.
        fragmentManager=getFragmentManager();
        session=new NetworkHelper(getActivity());
        spaceNavigation=v.findViewById(R.id.space);
        spaceNavigation.l(savedInstanceState);
        spaceNavigation.f(new k(getString(R.string.home),R.mipmap.ic_home_bottom));
        spaceNavigation.f(new k(getString(R.string.favourite),R.mipmap.ic_fav));

        // GONE rather than INVISIBLE, so view1 takes no space when NetworkHelper reports the
        // bottom view as hidden.
        if (session.isBottomViewHidden())
            v.findViewById(R.id.view1).setVisibility(View.GONE);

        spaceNavigation.setSpaceOnClickListener(new l() {
            @Override
            public void a(int itemIndex, String itemName) {
                // Index 0 opens SongsFragment titled with the songs string, and index 1 opens
                // LatestFragment titled favourite, in the order the items were added above. Any
                // other index does nothing.
                switch (itemIndex) {
                    case 0:
                        switchFragment(new SongsFragment(), getString(R.string.songs));
                        break;
                    case 1:
                        switchFragment(new LatestFragment(), getString(R.string.favourite));
                        break;
                }
            }

            @Override
            public void b() {
                // Opens DownloadFragment without looking at any item index.
                switchFragment(new DownloadFragment(), getString(R.string.download));
            }

            @Override
            public void c(int itemIndex, String itemName) {
                // Uses the same index mapping as a, so both callbacks open the same fragment for a
                // given item.
                switch (itemIndex) {
                    case 0:
                        switchFragment(new SongsFragment(), getString(R.string.songs));
                        break;
                    case 1:
                        switchFragment(new LatestFragment(), getString(R.string.favourite));
                        break;
                }
            }
        });


        // Online songs when connected, otherwise the downloaded ones
        if (session.isNetworkAvailable())
            switchFragment(new SongsFragment(), getString(R.string.songs));
        else
            switchFragment(new DownloadFragment(), getString(R.string.download));
        return v;
    }



    /**
     * tag is both the fragment tag and the action bar title and must be non-null, since equals is
     * called on it. The host must be a MainActivity for the title cast below.
     */
    public void switchFragment(Fragment f, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Every switch between dashboard tabs uses the open transition.
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (tag.equals(getString(R.string.search))) {
            // The hidden fragment is the one at index getBackStackEntryCount() in getFragments().
            // For example, with an empty back stack the first listed fragment is hidden and back
            // later returns to it.
            ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            ft.add(R.id.fragment_dash, f, tag);
            ft.addToBackStack(tag);
        } else
            ft.replace(R.id.fragment_dash, f, tag); //Don't add transaction to backstack
        // commit runs the transaction asynchronously, so the title below changes before the new
        // fragment appears.
        ft.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(tag);
    }
}
