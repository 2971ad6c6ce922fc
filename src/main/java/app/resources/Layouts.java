package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Layouts {

    public static final int activityNewUser;
    public static final int activityPasswordRecovery;
    public static final int spinnerItem;
    public static final int activityNotificationList;
    public static final int activityPrivacyPolicy;

    static {
        activityNewUser = R.layout.activity_new_user;
        activityPasswordRecovery = R.layout.activity_password_recovery;
        spinnerItem = R.layout.item_library_spinner;
        activityNotificationList = R.layout.activity_notification_list;
        activityPrivacyPolicy = R.layout.activity_privacy_policy;
    }

}
