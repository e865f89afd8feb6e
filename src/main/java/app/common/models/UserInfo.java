package app.common.models;

import java.io.Serializable;

/**
 * The signed-in user's profile; AppState.defaultProfile is the empty one used before login.
 */
public class UserInfo implements Serializable {
    /**
     * Fixed, so profiles serialized before a compatible class change still read back.
     */
    private static final long serialVersionUID = 1L;

    private String id, name, email, phone, image, loginType;

    public UserInfo(String id, String name, String email, String phone, String image, String loginType) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.image = image;
        this.loginType = loginType;
    }

    public String getId() {
        return id;
    }
}
