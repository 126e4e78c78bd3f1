/*
 * Shows one item from the hosting StoryViewActivity's content list, chosen by an index stored in
 * the fragment arguments, and gates playback of that item. onCreateView loads the item's image
 * with Glide, sets its title and its HTML-stripped description, and sizes the image to 40% of the
 * screen height. A click on the play button checks the subscription status first, then
 * PaymeterModel, and falls back to showLoginPage. playVideo starts VideoPlayerActivity, using the
 * static isPush flag to pick the screen type. Both the view setup and the click handler cast the
 * host activity to StoryViewActivity, so this fragment only works inside that activity.
 */
package com.calvabex.pager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.StoryViewActivity;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.fragments.LoginDialogFragment;
import com.calvabex.fragments.PayMeterDialogFragment;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.mflib_common.R;
import com.calvabex.model.PaymeterModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.BrowserLoginListener;
import com.calvabex.presenter.DefaultAuth0LoginListener;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.util.List;

/**
 * VideoDetailFragment displays a video with title and description.
 */
public class VideoDetailFragment extends Fragment  implements View.OnClickListener {

    /**
     * Key under which newInstance stores the item index and onCreate reads it back.
     */
    private static final String STORY_DATA_EXTRA = "resId";
    /**
     * Static, so one value is shared by every instance; playVideo passes screen type 3 when it is
     * true and 0 otherwise.
     */
    public static boolean isPush;

    /**
     * Index into the host's content list; it is 0 when no arguments were supplied.
     */
    private int mStoryNum;

    /**
     * Factory method to generate a new instance of the fragment given a story index.
     */
    public static VideoDetailFragment newInstance(int resId) {
        // The index goes into the arguments bundle rather than a field, so the framework keeps it
        // when it recreates the fragment.
        VideoDetailFragment f = new VideoDetailFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt(STORY_DATA_EXTRA, resId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no arguments the index falls back to 0, which selects the first item.
        mStoryNum = getArguments() != null ? getArguments().getInt(STORY_DATA_EXTRA) : 0;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.video_detail_fragment, container, false);
        ImageView featureImage = (ImageView) v.findViewById(R.id.videoImage);
        ImageView playVideo = (ImageView) v.findViewById(R.id.playVideo);
        playVideo.setOnClickListener(this);
        // The cast throws ClassCastException if the host is not a StoryViewActivity.
        List<ContentTable.ContentItem> mStoryList = ((StoryViewActivity)getActivity()).getContentList();
        // The size check keeps the index in range: index 2 needs at least 3 items. When it fails,
        // the views keep their layout defaults, but the image height below is still applied.
        if( mStoryList != null && (mStoryList.size() >= (mStoryNum + 1))){
            ContentTable.ContentItem video = mStoryList.get(mStoryNum);
            loadFeatureImage(featureImage, video.getIconPath());
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText( video.getTitle());
            TextView description = (TextView) v.findViewById(R.id.description);
            final String videodescription = Utils.stripHTMLTags(video.getDescription());
            // A description that is empty after tag stripping leaves the layout's own text in
            // place.
            if(!TextUtils.isEmpty(videodescription))
                description.setText(videodescription);
         }

        FrameLayout.LayoutParams videophotoParams = (FrameLayout.LayoutParams) featureImage.getLayoutParams();
                // The height is truncated to an int; a 2000-pixel screen gives 800.
                videophotoParams.height = (int) (UIUtils.getScreenHeight(getActivity()) * 0.40);
        featureImage.setLayoutParams(videophotoParams);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playVideo) {
                // The list is fetched again at click time and the same bounds check is repeated,
                // because it may differ from the list used in onCreateView.
                List<ContentTable.ContentItem> mStoryList = ((StoryViewActivity)getActivity()).getContentList();
                if (mStoryList == null || (mStoryList.size() < (mStoryNum + 1))) {
                    return;
                }
                final ContentTable.ContentItem video = mStoryList.get(mStoryNum);
                // Status 2 plays at once and skips every paymeter and login check.
                if (Subscription.getStatus(getContext(), video) == 2) {
                    playVideo(video);
                }
                else if (PaymeterModel.getInstance().canUsePaymeter()) {
                    // With free content available, the dialog is shown when shallShowPaymeter says
                    // so and dismissing it plays the video. Otherwise the free-content counter is
                    // incremented and the video plays with no dialog.
                    if (PaymeterModel.getInstance().canUseFreeContent()) {
                        //show paymeter
                        if (PaymeterModel.getInstance().shallShowPaymeter()) {
                            new PayMeterDialogFragment()
                                    .setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
                                        @Override
                                        public void onLoginButtonClicked() {
                                            showLoginPage(false);
                                        }

                                        @Override
                                        public void onPaymeterDismissed() {
                                            playVideo(video);
                                        }
                                    })
                                    .showNow(getActivity().getSupportFragmentManager(), PayMeterDialogFragment.TAG);
                        }
                        else {
                            //play content
                            PaymeterModel.getInstance().incrementFreeContentUsedCount();
                            playVideo(video);
                        }
                    }
                    else {
                        //show paymeter
                        if (PaymeterModel.getInstance().shallShowPaymeter()) {
                            // Free content is used up here, so dismissing the dialog does nothing,
                            // and when shallShowPaymeter is false the click has no effect at all.
                            new PayMeterDialogFragment()
                                    .setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
                                        @Override
                                        public void onLoginButtonClicked() {
                                            showLoginPage(false);
                                        }

                                        @Override
                                        public void onPaymeterDismissed() {
                                        }
                                    })
                                    .showNow(getActivity().getSupportFragmentManager(), PayMeterDialogFragment.TAG);
                        }
                    }
                }
                else {
                    //login dialog
                    showLoginPage(false);
                }
        }
    }

    public void loadFeatureImage(ImageView imageView, String imageUrl) {
        try {
            // Glide is bound to the application context rather than to the fragment, so the
            // request is not tied to the fragment's lifecycle; on an exception the trace is
            // printed and the image is left unchanged.
            Glide.with(MFApp.getContext())
                    .load(imageUrl)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playVideo(ContentTable.ContentItem video) {
        try{
            // Any exception from the section lookup or the launch is printed and swallowed, which
            // leaves the user on this page.
            SectionHandler.NewsSection section = SectionHandler.getSection(video.getSectionID());
            int screenType = isPush ? 3 : 0;
            VideoPlayerActivity.startActivity(getActivity(), screenType, video, section);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public boolean showLoginPage(boolean isLogout) {
        // The login type is matched case-insensitively: "piano" starts the browser login, "auth0"
        // starts the Auth0 login, and any other value, including empty, shows LoginDialogFragment.
        // The method returns true on every path, including when there is no network.
        if (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano")) {
            // Without a network connection the method returns before leaveCalled is set or any
            // login starts.
            if (!NetworkHelper.isNetworkConnected(getActivity(), true)) {
                return true;
            }
            MFFragmentActivity.leaveCalled = true;
            ((MFApp) getActivity().getApplication()).doBrowserLogin(getActivity(), null, new BrowserLoginListener() {
                @Override
                public void onLoginSuccess() {
                    // On success the user id is sent through Utils.sendDataToBraze and the
                    // logged-in analytics property is set; a failure is ignored.
                    Utils.sendDataToBraze(UserPrefs.getUserID());
                    FBAnalytics.setLoggedInProperty(true);
                }

                @Override
                public void onLoginFailure() {

                }
            });
        } else if (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0")) {
            if (!NetworkHelper.isNetworkConnected(getActivity(), true)) {
                return true;
            }
            MFFragmentActivity.leaveCalled = true;
            ((MFApp)getActivity().getApplication()).doAuth0Login(getActivity(), new DefaultAuth0LoginListener(), UserPrefs.isAuth0LoggedIn());
        } else {
            new LoginDialogFragment().show(getActivity().getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
        }
        return true;
    }
}
