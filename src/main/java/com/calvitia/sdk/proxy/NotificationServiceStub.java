package com.calvitia.sdk.proxy;

import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.NotificationRankingUpdate;

import com.calvitia.sdk.logger.AppLogger;
import com.calvitia.sdk.server.virtualservice.notification.VirtualNotificationManagerService;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's notification listener. Once the user grants it notification access, the system
 * connects it and sends it rankings; it hands each ranking on to the virtual notification
 * manager, which then connects the guest apps' listeners.
 */
public class NotificationServiceStub extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        // Handles a null ranking: handOn then sends an update with no rankings.
        handOn(getCurrentRanking());
    }

    @Override
    public void onNotificationRankingUpdate(RankingMap rankingMap) {
        handOn(rankingMap);
    }

    private void handOn(RankingMap rankingMap) {
        List<Ranking> rankings = new ArrayList<>();
        if (rankingMap != null) {
            for (String key : rankingMap.getOrderedKeys()) {
                Ranking ranking = new Ranking();
                // getRanking fills the given object and returns false for a key that is no longer
                // present. Such keys are dropped.
                if (rankingMap.getRanking(key, ranking)) {
                    rankings.add(ranking);
                }
            }
        }
        try {
            VirtualNotificationManagerService.getDefault()
                    .onListenerConnected(new NotificationRankingUpdate(rankings.toArray(new Ranking[0])));
        } catch (RemoteException e) {
            AppLogger.e(e);
        }
    }
}
