/* Stand-in for the SDK aggregator's rank and achievement listener. */
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryRankListener {
    void onQueryRankFinished(List<AccountInfo> rank);

    void onUpdateRankFinished(boolean ok);

    void onUpdateAchievement(boolean ok);
}
