package com.kaltura.tvplayer.offline.exo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;

import com.kaltura.androidx.media3.R;
import com.kaltura.androidx.media3.common.C;
import com.kaltura.androidx.media3.common.util.NotificationUtil;
import com.kaltura.androidx.media3.exoplayer.offline.Download;
import com.kaltura.androidx.media3.exoplayer.offline.DownloadManager;
import com.kaltura.androidx.media3.exoplayer.scheduler.Requirements;
import com.kaltura.playkit.utils.Consts;

import java.util.List;

/**
 * A helper class for displaying notifications updates for downloads.
 */
class ExoNotificationHelper {


/**
 * One builder is reused for every notification, so each build must set every field it uses.
 * Otherwise a title, style, intent or progress bar from the previous build carries over.
 */
private final NotificationCompat.Builder notificationBuilder;
/**
 * The listener posts every completed or failed notice under this one ID, so a newer notice
 * replaces the older one instead of stacking.
 */
private final int NOTIFICATION_ID = 56324;

public ExoNotificationHelper(Context context) {
    // The application context is used so the builder does not keep the caller's activity or
    // service alive.
    notificationBuilder =
            new NotificationCompat.Builder(
                    context.getApplicationContext(), getDownloadChannelId());
}

  /**
   * Subclasses check the app's channel ID against this value, so it must match the channel the
   * builder was created with.
   */
  public String getDownloadChannelId() {
    return Consts.EXO_DOWNLOAD_CHANNEL_ID;
  }

/**
 * Returns a progress notification for the given downloads.
 *
 * @param context Context for accessing resources.
 * @param smallIcon A small icon for the notification.
 * @param contentIntent An optional content intent to send when the notification is clicked.
 * @param message An optional message to display on the notification.
 * @param downloads Current information for all downloads.
 * @param notMetRequirements The requirements that are not currently met. May be 0.
 * @return The notification.
 */

@SuppressWarnings("SameParameterValue")
public Notification buildProgressNotification(
        Context context,
        @DrawableRes int smallIcon,
        @Nullable PendingIntent contentIntent,
        @Nullable String message,
        List<Download> downloads,
        @Requirements.RequirementFlags int notMetRequirements) {
    // Only downloading and restarting entries count toward progress. Queued and removing entries
    // just set flags, and all other states are ignored.
    float totalPercentage = 0;
    int downloadTaskCount = 0;
    boolean allDownloadPercentagesUnknown = true;
    boolean haveDownloadedBytes = false;
    boolean haveDownloadTasks = false;
    boolean haveQueuedTasks = false;
    boolean haveRemoveTasks = false;
    for (int i = 0; i < downloads.size(); i++) {
        Download download = downloads.get(i);
        if (download.state == Download.STATE_QUEUED) {
            haveQueuedTasks = true;
            continue;
        }
        if (download.state == Download.STATE_REMOVING) {
            haveRemoveTasks = true;
            continue;
        }
        if (download.state != Download.STATE_DOWNLOADING && download.state != Download.STATE_RESTARTING) {
            continue;
        }
        haveDownloadTasks = true;
        float downloadPercentage = download.getPercentDownloaded();
        // A download with an unknown percentage still counts in downloadTaskCount, which pulls the
        // average down. For example, 80% plus one unknown gives 80 / 2 = 40.
        if (downloadPercentage != C.PERCENTAGE_UNSET) {
            allDownloadPercentagesUnknown = false;
            totalPercentage += downloadPercentage;
        }
        haveDownloadedBytes |= download.getBytesDownloaded() > 0;
        downloadTaskCount++;
    }

    @StringRes
    int titleStringId;
    boolean showProgress = true;
    // Active downloads take priority over the paused and removing titles.
    if (haveDownloadTasks) {
        titleStringId = R.string.exo_download_downloading;
    } else if (haveQueuedTasks && notMetRequirements != 0) {
        // Queued downloads are waiting for requirements, so no progress is shown
        showProgress = false;
        // The pause reason is checked in order: unmetered network first, then any network, then a
        // generic pause.
        titleStringId = (notMetRequirements & Requirements.NETWORK_UNMETERED) != 0
                ? R.string.exo_download_paused_for_wifi : (notMetRequirements & Requirements.NETWORK) != 0
                ? R.string.exo_download_paused_for_network : R.string.exo_download_paused;
    } else {
        // With no active, blocked-queued or removing entries, including an empty list, the title
        // is left unset.
        titleStringId = haveRemoveTasks ? R.string.exo_download_removing : NULL_STRING_ID;
    }

    int maxProgress = 0;
    int currentProgress = 0;
    boolean indeterminate = false;

    if (showProgress) {
        maxProgress = 100;
        if (haveDownloadTasks) {
            // downloadTaskCount is nonzero here, because haveDownloadTasks is only set right
            // before it is incremented.
            currentProgress = (int) (totalPercentage / downloadTaskCount);
            // The bar is indeterminate only when no percentage is known yet but some bytes have
            // arrived. With no bytes it shows 0 of 100.
            indeterminate = allDownloadPercentagesUnknown && haveDownloadedBytes;
        } else {
            // With only queued or removing entries, or no entries at all, the bar is
            // indeterminate.
            indeterminate = true;
        }
    }
    return buildNotification(
            context,
            smallIcon,
            contentIntent,
            message,
            titleStringId,
            maxProgress,
            currentProgress,
            indeterminate,
            /* ongoing= */ true,
            /* showWhen= */ false);
}

  protected DownloadManager.Listener getDownloadManagerListener(Context context){
      return new DownloadManager.Listener() {
          @Override
          public void onDownloadChanged(DownloadManager downloadManager, Download download, @Nullable Exception finalException) {
                  Notification notification = null;

                  if (download.state == Download.STATE_COMPLETED ||
                          (download.state == Download.STATE_STOPPED
                                  && download.stopReason == StopReason.prefetchDone.toExoCode())) {
                      notification = buildDownloadCompletedNotification(context,
                              com.kaltura.tvplayer.R.drawable.ic_cloud_done_black_24dp,
                              /* contentIntent= */ null,
                              /* message= */ null);
                  } else if (download.state == Download.STATE_FAILED) {
                      String failureReason = download.failureReason == Download.FAILURE_REASON_NONE
                              ? context.getString(com.kaltura.tvplayer.R.string.download_failure_none)
                              : context.getString(com.kaltura.tvplayer.R.string.download_failure_unknown);
                      notification = buildDownloadFailedNotification(context,
                              com.kaltura.tvplayer.R.drawable.ic_cloud_done_black_24dp,
                              /* contentIntent= */ null,
                              failureReason);
                  } else {
                      // Other states post nothing, so the last completed or failed notice stays
                      // visible.
                      return;
                  }
                  // Posting under the shared ID replaces any earlier end-state notice.
                  NotificationUtil.setNotification(context, NOTIFICATION_ID, notification);
          }
      };
  }

  /**
   * Returns a notification for a completed download.
   *
   * @param context Context for accessing resources.
   * @param smallIcon A small icon for the notification.
   * @param contentIntent An optional content intent to send when the notification is clicked.
   * @param message An optional message to display on the notification.
   * @return The notification.
   */
  public Notification buildDownloadCompletedNotification(
      Context context,
      @DrawableRes int smallIcon,
      @Nullable PendingIntent contentIntent,
      @Nullable String message) {
    return buildEndStateNotification(
        context, smallIcon, contentIntent, message, R.string.exo_download_completed);
  }

  /**
   * Returns a notification for a failed download.
   *
   * @param context Context for accessing resources.
   * @param smallIcon A small icon for the notification.
   * @param contentIntent An optional content intent to send when the notification is clicked.
   * @param message An optional message to display on the notification.
   * @return The notification.
   */
  public Notification buildDownloadFailedNotification(
      Context context,
      @DrawableRes int smallIcon,
      @Nullable PendingIntent contentIntent,
      @Nullable String message) {
    return buildEndStateNotification(
        context, smallIcon, contentIntent, message, R.string.exo_download_failed);
  }

  /**
   * End-state notices carry no progress bar (max 0), can be dismissed and show their post time.
   */
  private Notification buildEndStateNotification(
      Context context,
      @DrawableRes int smallIcon,
      @Nullable PendingIntent contentIntent,
      @Nullable String message,
      @StringRes int titleStringId) {
      return buildNotification(
              context,
              smallIcon,
              contentIntent,
              message,
              titleStringId,
              0,
              0,
              /* indeterminate= */ false,
              /* ongoing= */ false,
              /* showWhen= */ true);
  }

  private Notification buildNotification(
      Context context,
      @DrawableRes int smallIcon,
      @Nullable PendingIntent contentIntent,
      @Nullable String message,
      @StringRes int titleStringId,
      int maxProgress,
      int currentProgress,
      boolean indeterminateProgress,
      boolean ongoing,
      boolean showWhen) {
      notificationBuilder.setSmallIcon(smallIcon);
      // NULL_STRING_ID clears the title instead of looking up resource 0.
      notificationBuilder.setContentTitle(
              titleStringId == NULL_STRING_ID ? null : context.getResources().getString(titleStringId));
      notificationBuilder.setContentIntent(contentIntent);
      // A null message clears any big-text style left from the previous build.
      notificationBuilder.setStyle(message != null ? new NotificationCompat.BigTextStyle().bigText(message) : null);
      notificationBuilder.setProgress(maxProgress, currentProgress, indeterminateProgress);
      notificationBuilder.setOngoing(ongoing);
      notificationBuilder.setShowWhen(showWhen);
    return notificationBuilder.build();
  }

  private static final int NULL_STRING_ID = 0;
}
