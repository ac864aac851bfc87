/* Stand-in for the SDK aggregator's friend query listener. */
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryFriendListener {
    void onQueryFriendListFinished(List<AccountInfo> friends);

    void onInviteFriendListFinished(List<String> invited);

    void onApplyFriendFinished(boolean ok);

    void onInviterListFinished(List<AccountInfo> inviters);

    void onQueryAvailablesInviteesFinished(List<AccountInfo> invitees);

    void onQueryFriendListInGameFinished(List<AccountInfo> friends);

    void onQueryMyAccountFinished(AccountInfo me);

    void onIsDarenUpdated(boolean daren);
}
