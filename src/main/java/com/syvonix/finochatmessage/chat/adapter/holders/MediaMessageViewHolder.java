/*
 * Displays an image or video message as a sized thumbnail in a bubble-shaped image view, adding a
 * play icon, duration label and overlay for videos. onBind picks the URL, encryption info, size
 * and MIME type from the message content and hands them to loadImage. loadImage sizes the view
 * through applyImageSize and one of three size helpers, then loads the picture through the media
 * cache for encrypted files or through the chat image loader otherwise. For messages the user
 * sent, onBind then binds upload progress by the original media URL, and updateUploadProgress
 * drives the circular progress view and play icon. The last loaded URL and encryption info are
 * kept for callers through two getters.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.modules.custom.Arrow;
import com.syvonix.finochat.modules.custom.BubbleImageView;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.login.interfaces.ILoginStorage;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.MediaMetaDataUtils;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.core.adapter.MessageAdapter;
import com.syvonix.utility.views.CircleProgressView;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Objects;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.adapters.MessageRow;
import org.matrix.androidsdk.listeners.IMXMediaUploadListener;
import org.matrix.androidsdk.listeners.MXMediaDownloadListener;
import org.matrix.androidsdk.rest.model.Event;
import org.matrix.androidsdk.rest.model.crypto.EncryptedFileInfo;
import org.matrix.androidsdk.rest.model.message.ImageInfo;
import org.matrix.androidsdk.rest.model.message.ImageMessage;
import org.matrix.androidsdk.rest.model.message.Message;
import org.matrix.androidsdk.rest.model.message.ThumbnailInfo;
import org.matrix.androidsdk.rest.model.message.VideoInfo;
import org.matrix.androidsdk.rest.model.message.VideoMessage;

public final class MediaMessageViewHolder
  extends BubbleMessageViewHolder
{
  private final BubbleImageView imageView;
  private final View shapeView;
  private final TextView durationText;
  private final ImageView playIcon;
  /**
   * Set by each loadImage call; null when the shown media is not encrypted.
   */
  @Nullable
  private EncryptedFileInfo encryptedFileInfo;
  /**
   * URL last passed to loadImage, often a thumbnail, so it can differ from the original URL used
   * for upload progress.
   */
  @Nullable
  private String imageUrl;
  
  /**
   * Square media: the side is the given length clamped between 52dp and 140dp. At density 1, a
   * 30px square becomes 52x52 and a 500px one becomes 140x140.
   */
  private final Point computeSquareSize(int length)
  {
    Context context = this.itemView.getContext();
    int minSize = DimensionsKt.dip(context, 52);
    int maxSize = DimensionsKt.dip(context, 140);
    if (length < maxSize) {
      maxSize = Math.max(minSize, length);
    }
    return new Point(maxSize, maxSize);
  }
  
  /**
   * Width is the source width clamped to 52dp..140dp, and height keeps the aspect ratio. At
   * density 1, 400x200 gives 140x70 and 40x80 gives 52x104.
   */
  private final Point computeScaledSize(int srcWidth, int srcHeight)
  {
    Context context = this.itemView.getContext();
    int minSize = DimensionsKt.dip(context, 52);
    int maxSize = Math.min(srcWidth, DimensionsKt.dip(context, 140));
    maxSize = Math.max(minSize, maxSize);
    return new Point(maxSize, (int)((float)(srcHeight * maxSize) / srcWidth));
  }
  
  /**
   * A source wider than 140dp is capped at exactly 140dp with its height scaled down and not
   * raised to the minimum, so at density 1, 600x100 gives 140x23. Narrower sources are sized the
   * same way as in computeScaledSize.
   */
  private final Point computeBoundedSize(int srcWidth, int srcHeight)
  {
    Context context = this.itemView.getContext();
    int minSize = DimensionsKt.dip(context, 52);
    int maxSize = DimensionsKt.dip(context, 140);
    int height;
    if (srcWidth > maxSize)
    {
      height = (int)((float)maxSize / srcWidth * srcHeight);
    }
    else
    {
      maxSize = Math.min(srcWidth, maxSize);
      maxSize = Math.max(minSize, maxSize);
      height = (int)((float)(srcHeight * maxSize) / srcWidth);
    }
    return new Point(maxSize, height);
  }
  
  // Picks a display size from the aspect ratio and applies it to the image view
  private final Point applyImageSize(int w, int h)
  {
    Point size;
    // Four cases: square, landscape of at least 3:1, landscape under 3:1, and portrait, which
    // reuses the landscape helpers on swapped sides.
    if (w == h)
    {
      size = computeSquareSize(w);
    }
    else if (w >= h * 3)
    {
      size = computeBoundedSize(w, h);
    }
    else
    {
      float ratio = (float)w / h;
      if ((1.0F < ratio) && (ratio < 3.0F))
      {
        size = computeScaledSize(w, h);
      }
      else
      {
        // Portraits of at least 1:3 use the bounded helper so the long side is capped at 140dp;
        // milder portraits use the scaled helper. For example, at density 1, 100x200 is computed
        // as 200x100 to give 140x70, which is swapped below to 70x140.
        if (h >= w * 3) {
          size = computeBoundedSize(h, w);
        } else {
          size = computeScaledSize(h, w);
        }
        // The size was computed with the sides swapped, so swap it back
        int tmp = size.y;
        size.y = size.x;
        size.x = tmp;
      }
    }
    // The view must already have layout params; requestLayout makes the new size take effect.
    ViewGroup.LayoutParams layoutParams = this.imageView.getLayoutParams();
    layoutParams.width = size.x;
    layoutParams.height = size.y;
    this.imageView.requestLayout();
    return size;
  }
  
  /**
   * After the base handling, null stats show the play icon again on video rows. Live stats hide
   * the icon and set the circular progress from the percent value, so an mProgress of 45 gives
   * 0.45.
   */
  @Override
  protected void updateUploadProgress(@NotNull Event event, @Nullable IMXMediaUploadListener.UploadStats uploadStats)
  {
    super.updateUploadProgress(event, uploadStats);
    if (uploadStats == null)
    {
      if (getRowType() == MessageAdapter.TYPE_VIDEO) {
        this.playIcon.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      this.playIcon.setVisibility(View.GONE);
      View progressView = getProgressView();
      CircleProgressView circleProgressView = progressView instanceof CircleProgressView ? (CircleProgressView)progressView : null;
      if (circleProgressView != null) {
        circleProgressView.setPercentage(uploadStats.mProgress / 100.0F);
      }
    }
  }
  
  private final void loadImage(String url, EncryptedFileInfo encryptedFileInfo, Integer w, Integer h, String mimeType, int rotation, int orientation, int rowType)
  {
    // Each missing or zero dimension falls back to 100dp, so media with no size info is laid out
    // as a 100dp square.
    Point size = applyImageSize((w != null) && (w.intValue() != 0) ? w.intValue() : DimensionsKt.dip(getMContext(), 100), (h != null) && (h.intValue() != 0) ? h.intValue() : DimensionsKt.dip(getMContext(), 100));
    if (rowType == MessageAdapter.TYPE_VIDEO)
    {
      // The video overlay is matched to the image width only when its params are margin params;
      // its height is left alone.
      ViewGroup.LayoutParams layoutParams = this.shapeView.getLayoutParams();
      if ((layoutParams instanceof ViewGroup.MarginLayoutParams)) {
        layoutParams.width = size.x;
      }
    }
    // Stored before loading, so the getters reflect this bind even when loading returns early.
    this.imageUrl = url;
    this.encryptedFileInfo = encryptedFileInfo;
    if (encryptedFileInfo != null)
    {
      ServiceFactory sf = ServiceFactory.getInstance();
      ISessionManager sessionManager = sf.getSessionManager();
      ILoginStorage loginStorage = sessionManager.getLoginStorage();
      List<HomeServerConnectionConfig> hsConfigs = loginStorage.getCredentialsList();
      // Uses the first stored credentials entry; an empty list throws here.
      HomeServerConnectionConfig hsConfig = hsConfigs.get(0);
      String downloadId = getMMediasCache().loadBitmap(hsConfig, this.imageView, url, rotation, orientation, mimeType, encryptedFileInfo);
      int progressValue = getMMediasCache().getProgressValueForDownloadId(downloadId);
      // A negative progress value for this download id returns without registering a failure
      // listener.
      if (progressValue < 0) {
        return;
      }
      getMMediasCache().addDownloadListener(downloadId, new MXMediaDownloadListener()
      {
        @Override
        public void onDownloadError(@Nullable String errorDownloadId, @Nullable JsonElement jsonElement)
        {
          // Shows the failure image only if the view's tag still equals this download id, so an
          // error for a download the view no longer shows leaves it alone.
          if (Objects.equals(imageView.getTag(), downloadId)) {
            imageView.setImageResource(R.drawable.loading_fail);
          }
        }
      });
    }
    else if ("image/gif".equals(mimeType))
    {
      // GIFs go through the animated loader, and every other unencrypted type uses the static one,
      // both at the computed size.
      ImageLoaders.chatMsgLoader().loadChatMsgGif(getMContext(), url, this.imageView, size.x, size.y);
    }
    else
    {
      ImageLoaders.chatMsgLoader().loadChatMsgImage(getMContext(), url, this.imageView, size.x, size.y);
    }
  }
  
  @Override
  public void onBind(@NotNull MessageRow row, @NotNull Message message)
  {
    // Both branches cast the message to the type matching the row type, and any non-image row is
    // treated as a video.
    super.onBind(row, message);
    Event event = row.getEvent();
    int rowType = getRowType();
    Context context = getMContext();
    String mediaUrl;
    // The transition name embeds the event id, giving each media view its own shared-element name.
    androidx.core.view.ViewCompat.setTransitionName(this.imageView, context.getString(R.string.share_element_transition_name_with_event_id, event.eventId));
    if (rowType == MessageAdapter.TYPE_IMAGE)
    {
      this.playIcon.setVisibility(View.GONE);
      this.shapeView.setVisibility(View.GONE);
      this.durationText.setVisibility(View.GONE);
      ImageMessage imgContent = (ImageMessage)message;
      String thumbnailUrl = imgContent.getThumbnailUrl();
      EncryptedFileInfo fileInfo;
      // A non-blank thumbnail is preferred, paired with the thumbnail's own encryption info;
      // otherwise the original URL and file are used.
      if (thumbnailUrl != null && !kotlin.text.StringsKt.isBlank(thumbnailUrl))
      {
        mediaUrl = imgContent.getThumbnailUrl();
        fileInfo = imgContent.info != null ? imgContent.info.thumbnail_file : null;
      }
      else
      {
        mediaUrl = imgContent.getOUrl();
        fileInfo = imgContent.file;
      }
      ImageInfo imageInfo = imgContent.info;
      Integer width = imageInfo != null ? imageInfo.w : null;
      Integer height = imageInfo != null ? imageInfo.h : null;
      String mimeType = null;
      ThumbnailInfo thumbnailInfo = imageInfo != null ? imageInfo.thumbnailInfo : null;
      // The MIME type falls back from the thumbnail's type to the image's type to image/jpeg.
      // Rotation and orientation default to 0.
      if (thumbnailInfo != null && thumbnailInfo.mimetype != null) {
        mimeType = thumbnailInfo.mimetype;
      } else if (imageInfo != null) {
        mimeType = imageInfo.mimetype;
      }
      if (mimeType == null) {
        mimeType = "image/jpeg";
      }
      int rotation = 0;
      if (imageInfo != null && imageInfo.rotation != null) {
        rotation = imageInfo.rotation.intValue();
      }
      int orientation = 0;
      if (imageInfo != null && imageInfo.orientation != null) {
        orientation = imageInfo.orientation.intValue();
      }
      loadImage(mediaUrl, fileInfo, width, height, mimeType, rotation, orientation, rowType);
      // Only messages the user sent bind upload progress, and they bind it by the original URL
      // rather than the thumbnail.
      if (!isSender(row.getEvent())) {
        return;
      }
      mediaUrl = imgContent.getOUrl();
    }
    else
    {
      this.playIcon.setVisibility(View.VISIBLE);
      this.shapeView.setVisibility(View.VISIBLE);
      this.durationText.setVisibility(View.VISIBLE);
      VideoMessage msgContent = (VideoMessage)message;
      VideoInfo videoInfo = msgContent.info;
      this.durationText.setText(MediaMetaDataUtils.formatDuration(videoInfo != null && videoInfo.duration != null ? videoInfo.duration.longValue() : 0L));
      CharSequence thumbnailUrl = msgContent.getThumbnailUrl();
      EncryptedFileInfo thumbnailFile = null;
      // Unlike the image branch, only a null or empty thumbnail URL counts as absent. Without a
      // thumbnail, the video URL itself is loaded with no encryption info.
      if (thumbnailUrl == null || thumbnailUrl.length() == 0)
      {
        mediaUrl = msgContent.url;
      }
      else
      {
        mediaUrl = msgContent.getThumbnailUrl();
        if (videoInfo != null) {
          thumbnailFile = videoInfo.thumbnail_file;
        }
      }
      Integer width = videoInfo != null ? videoInfo.w : null;
      Integer height = videoInfo != null ? videoInfo.h : null;
      String mimeType = "image/jpeg";
      if (videoInfo != null && videoInfo.thumbnail_info != null && videoInfo.thumbnail_info.mimetype != null) {
        mimeType = videoInfo.thumbnail_info.mimetype;
      }
      // Video frames are loaded with rotation 0 and orientation 1.
      loadImage(mediaUrl, thumbnailFile, width, height, mimeType, 0, 1, rowType);
      if (!isSender(row.getEvent())) {
        return;
      }
      mediaUrl = msgContent.getOUrl();
    }
    // Reached only for sent messages, with mediaUrl now holding the original URL in both branches.
    bindUploadProgress(event, mediaUrl);
  }
  
  @Override
  protected void setMsgBubble(@NotNull MessageRow row, @NotNull Message message)
  {
    // Only the arrow side is set here: right for the user's own messages, left for others.
    this.imageView.setArrowPosition(isSender(row.getEvent()) ? Arrow.RIGHT : Arrow.LEFT);
  }
  
  @Nullable
  public final String getImageUrl()
  {
    return this.imageUrl;
  }
  
  @Nullable
  public final EncryptedFileInfo getEncryptedFileInfo()
  {
    return this.encryptedFileInfo;
  }
  
  public MediaMessageViewHolder(@NotNull View itemView)
  {
    super(itemView);
    this.imageView = (BubbleImageView)itemView.findViewById(R.id.msg_image);
    this.playIcon = (ImageView)itemView.findViewById(R.id.ic_play);
    this.shapeView = itemView.findViewById(R.id.shape);
    this.durationText = (TextView)itemView.findViewById(R.id.durationText);
    // Registering the progress view with the base holder lets updateUploadProgress reach it
    // through getProgressView.
    setProgressView((CircleProgressView)itemView.findViewById(R.id.progress_bar));
  }
}
