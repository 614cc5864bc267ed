/*
 * Shows one album item, passed in as a Parcelable Content under the ALBUM argument: loadImage
 * draws it through PictureUtils, and for type 1 a play button streams the external URL in a
 * VideoView. The views, picture loader and click handler are set up before the first load.
 * Playback is stopped in onPause, onStop and onDestroyView.
 */
package com.m123.chat.android.library.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.utils.PictureUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

public class AlbumFragment extends Fragment {

    private ImageView imageViewPhoto;
    private VideoView videoViewVideo;
    private ImageView imageViewVideoPlay;
    private ProgressBar progressBar;

    private Content content;
    private PictureLoader pictureProfileLoader;

    /**
     * Putting the content in the arguments bundle lets it be restored when the system recreates
     * the fragment.
     */
    public static AlbumFragment create(Content content) {
        AlbumFragment f = new AlbumFragment();
        Bundle args = new Bundle();
        args.putParcelable("ALBUM", content);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // content is only set when arguments exist.
            content = getArguments().getParcelable("ALBUM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_album, container, false);

        initComponents(rootView);
        // Must precede loadImage, which passes the loader on; without an activity the loader stays
        // null.
        initPictureLoader();
        onclickEvent();
        loadImage();

        return rootView;
    }

    private void initPictureLoader() {
        if (getActivity() != null) {
            pictureProfileLoader = PictureLoader.getInstance(getActivity());
        }
    }

    private void initComponents(ViewGroup rootView) {
        imageViewPhoto = (ImageView) rootView.findViewById(R.id.imageViewPhoto);
        videoViewVideo = (VideoView) rootView.findViewById(R.id.videoViewVideo);
        imageViewVideoPlay = (ImageView) rootView.findViewById(R.id.imageViewVideoPlay);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }

    private void loadImage() {
        // Stops any video still running before the still image is shown again.
        if (videoViewVideo.isPlaying()) {
            videoViewVideo.stopPlayback();
        }

        PictureUtils.displayContent(pictureProfileLoader, content, ViewGroup.LayoutParams.MATCH_PARENT, 450, imageViewPhoto, imageViewVideoPlay);
    }

    private void onclickEvent() {
        imageViewVideoPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only type 1 content plays; for other types a click does nothing.
                if (content.getType() == 1) {
                    // The spinner stays visible until the video is prepared, which happens
                    // asynchronously after setVideoURI.
                    ViewUtils.activeProgressBar(progressBar, true);

                    // The suffix is appended verbatim, e.g. a URL ending in ?id=5 becomes
                    // ?id=5&f=3gp.
                    Uri myUri = Uri.parse(content.getExternalUrl().concat("&f=3gp"));

                    videoViewVideo.setVisibility(View.VISIBLE);
                    videoViewVideo.setVideoURI(myUri);
                    videoViewVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Once ready, the video view replaces the progress bar, play button
                            // and photo, then starts.
                            progressBar.setVisibility(View.GONE);
                            imageViewVideoPlay.setVisibility(View.GONE);
                            imageViewPhoto.setVisibility(View.GONE);
                            videoViewVideo.requestFocus();
                            videoViewVideo.start();
                        }
                    });

                }

            }
        });

    }

    @Override
    public void onDestroyView() {
        // Each lifecycle hook stops playback before calling super; once stopped, isPlaying is
        // false, so the later hooks skip the call.
        if (videoViewVideo.isPlaying()) {
            videoViewVideo.stopPlayback();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (videoViewVideo.isPlaying()) {
            videoViewVideo.stopPlayback();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (videoViewVideo.isPlaying()) {
            videoViewVideo.stopPlayback();
        }
        super.onStop();
    }

}
