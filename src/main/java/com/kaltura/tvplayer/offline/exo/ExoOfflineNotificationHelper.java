/*
 * Abstract base for app-supplied download notifications that must use the library's download
 * channel. The constructor rejects any other channel id, and subclasses must provide both a
 * notification builder and a download manager listener.
 */
package com.kaltura.tvplayer.offline.exo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.kaltura.androidx.media3.exoplayer.offline.Download;
import com.kaltura.androidx.media3.exoplayer.offline.DownloadManager;

import java.util.List;

public abstract class ExoOfflineNotificationHelper extends ExoNotificationHelper {
    public ExoOfflineNotificationHelper(Context context, String appChannelId) {
        super(context);
        // TextUtils.equals treats two nulls as equal; any other mismatch, such as null against a
        // non-null id, throws.
        if (TextUtils.equals(appChannelId, super.getDownloadChannelId())) {
            //OK
        } else {
            throw new IllegalArgumentException(
                    "ChannelId mismatch. \n Use getChannelId() OR EXO_DOWNLOAD_CHANNEL_ID from Consts to get the correct channelId for Notification.");
        }
    }

    public String getChannelID(){
        return super.getDownloadChannelId();
    }

    /**
     * The parent's buildNotification is private, so this five-argument method stands on its own
     * and does not override it.
     */
    public abstract Notification buildNotification(Context context, PendingIntent pendingIntent,
                                                   @DrawableRes int smallIcon, List<Download> downloads,
                                                   int notMetRequirements);

    /**
     * Redeclared as public abstract, which widens the parent's protected method and makes each
     * subclass supply its own listener.
     */
    @Override
    public abstract DownloadManager.Listener getDownloadManagerListener(Context context);
}
