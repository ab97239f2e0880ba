/*
 * Holds the string resource ids that the framework's screens, dialogs and share actions use, as
 * constants. Framework code reads the app's texts through this class, and each value is the
 * R.string field with the matching name.
 */
package com.outfall.core.resources;

/**
 * Ids dos textos usados pelas telas, diálogos e compartilhamentos do framework.
 */
public class DialogStringIds {

    /**
     * These are the app's identity texts: its name and link, and the developer's name and link.
     */
    public static final int appName = R.string.app_name;

    public static final int appUrl = R.string.app_url;

    public static final int appDeveloperName = R.string.app_developer_name;

    public static final int appDeveloperUrl = R.string.app_developer_url;

    /**
     * These are the share texts: two signature lines, titles for each kind of share, and the
     * subject and body of the message sent to a friend.
     */
    public static final int coreShareSignature1 = R.string.core_share_signature_1;

    public static final int coreShareSignature2 = R.string.core_share_signature_2;

    public static final int coreShareTitle = R.string.core_share_title;

    public static final int coreShareImageTitle = R.string.core_share_image_title;

    public static final int coreShareFriendTitle = R.string.core_share_friend_title;

    public static final int coreShareFriendSubject = R.string.core_share_friend_subject;

    public static final int coreShareFriendText = R.string.core_share_friend_text;

    /**
     * These are the texts of the popup that asks whether to share as text or as an image.
     */
    public static final int coreSharePopupTitle = R.string.core_share_popup_title;

    public static final int coreSharePopupAsText = R.string.core_share_popup_as_text;

    public static final int coreSharePopupAsImage = R.string.core_share_popup_as_image;

    /**
     * The about screen, the yes/no confirmation dialog and the progress dialog take their texts
     * from these ids.
     */
    public static final int coreActionAbout = R.string.core_action_about;

    public static final int coreAboutVersion = R.string.core_about_version;

    public static final int coreAboutYear = R.string.core_about_year;

    public static final int coreDialogConfirmYes = R.string.core_dialog_confirm_yes;

    public static final int coreDialogConfirmNo = R.string.core_dialog_confirm_no;

    public static final int coreDialogProgressMessage = R.string.core_dialog_progress_message;

}
