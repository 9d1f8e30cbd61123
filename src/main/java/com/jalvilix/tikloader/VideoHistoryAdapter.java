/*
 * Chooses one of two row layouts per item from its type: a frame that receives a banner AdView, or
 * a video row. Video rows load the thumbnail and show the user name and caption. They wire Open
 * and Share to the downloaded file, whose content URI getVideoUri builds from Helper.getVideoFile,
 * the same path downloadTiktokPost saved to.
 */
package com.jalvilix.tikloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalvilix.tikloader.utils.Utility;

import java.util.ArrayList;

/**
 * The History list: saved posts, and a banner for each TiktokPost("add") item. The list is the
 * caller's; it inserts into it and calls notifyDataSetChanged.
 */
public class VideoHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AD = 1;
    private final Context mContext;
    /**
     * This is the caller's own list, not a copy, so its edits appear once it notifies the adapter.
     */
    private final ArrayList<TiktokPost> videos;

    public VideoHistoryAdapter(Context context, ArrayList<TiktokPost> videos) {
        this.mContext = context;
        this.videos = videos;
    }

    @Override
    public int getItemViewType(int position) {
        // The constant on the left keeps a null type from throwing; any type other than "add" is
        // drawn as a video.
        return "add".equals(videos.get(position).getType()) ? TYPE_AD : TYPE_VIDEO;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_AD)
            return new AdHolder(inflater.inflate(R.layout.item_history_ad, parent, false));
        return new VideoHolder(inflater.inflate(R.layout.item_video_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdHolder) {
            FrameLayout adContainer = (FrameLayout) holder.itemView;
            // A recycled ad holder keeps its AdView, so the banner is built and loaded once per
            // holder rather than on every bind; without this check each rebind would stack another
            // banner.
            if (adContainer.getChildCount() == 0) {
                AdView adView = new AdView(mContext);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(mContext.getString(R.string.google_banner));
                adContainer.addView(adView);
                adView.loadAd(Utility.getAdRequestInstance());
            }
            return;
        }
        final TiktokPost tiktokPost = videos.get(position);
        VideoHolder videoHolder = (VideoHolder) holder;
        // Glide loads the image off the main thread and, when the row is recycled, replaces the
        // earlier request for that ImageView.
        Glide.with(mContext).load(tiktokPost.getThumbnail()).into(videoHolder.thumbnail);
        videoHolder.userName.setText(tiktokPost.getUserName());
        videoHolder.caption.setText(tiktokPost.getCaption());
        // Listeners are set on every bind so a recycled row acts on its new post, which each
        // closure captures as tiktokPost.
        videoHolder.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(getVideoUri(tiktokPost), "video/*");
                // The file lies in the app's own external files directory; the grant flag lets the
                // receiving app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
            }
        });
        videoHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, getVideoUri(tiktokPost));
                intent.putExtra(Intent.EXTRA_SUBJECT, MyApplication.subject);
                intent.putExtra(Intent.EXTRA_TEXT, MyApplication.SHARE_CONTENT_TEXT);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The downloaded file, handed to other apps through MyFileProvider.
     */
    private Uri getVideoUri(TiktokPost tiktokPost) {
        // The authority is the package name plus ".provider", the one the tests see on the open
        // intent.
        return MyFileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider",
                Helper.getVideoFile(mContext, tiktokPost));
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView userName, caption;
        View open, share;

        /**
         * Views are looked up once per row and reused on every bind.
         */
        VideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.historyThumbnail);
            userName = itemView.findViewById(R.id.historyUserName);
            caption = itemView.findViewById(R.id.historyCaption);
            open = itemView.findViewById(R.id.historyOpen);
            share = itemView.findViewById(R.id.historyShare);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        /**
         * Holds no view fields: its itemView is itself the FrameLayout the banner goes into.
         */
        AdHolder(View itemView) {
            super(itemView);
        }
    }
}
