/*
 * Shows one gallery page: the first media image, the title, the caption and the photo count for
 * the item at the bundled index in the hosting StoryViewActivity's content list. Tapping the image
 * either opens PhotoViewerActivity directly for subscription status 2 or goes through the paymeter
 * checks. Those checks may show PayMeterDialogFragment, count a free view or send the user to
 * login. showLoginPage picks browser login, the other SDK login or a plain login dialog according
 * to AppConfig's login type.
 */
package com.calvabex.pager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.PhotoViewerActivity;
import com.calvabex.activity.StoryViewActivity;
import com.calvabex.database.ContentTable;
import com.calvabex.fragments.LoginDialogFragment;
import com.calvabex.fragments.PayMeterDialogFragment;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.mflib_common.R;
import com.calvabex.model.PaymeterModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.BrowserLoginListener;
import com.calvabex.presenter.DefaultAuth0LoginListener;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryDetailFragment extends Fragment implements View.OnClickListener
{
    /**
     * Zero-based index into the host's content list; it stays 0 when the fragment has no
     * arguments.
     */
    private int mStoryNum = 0;
    /**
     * Bundle key under which newInstance stores the index.
     */
    private static final String STORY_DATA_EXTRA = "resId";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        if(bundle != null)
            mStoryNum = bundle.getInt(STORY_DATA_EXTRA);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.gallery_detail_fragment, container, false);
        ImageView imageview = (ImageView) view.findViewById(R.id.thumb);
        imageview.setOnClickListener(this);
        TextView mMoreMediaView = (TextView) view.findViewById(R.id.moreMediaLabel);
        // The cast requires the host to be StoryViewActivity, and any other host throws here.
        List<ContentTable.ContentItem> mContentList = ((StoryViewActivity)getActivity()).getContentList();
        // Out-of-range guard: with 3 items and index 3 the check 3 < 4 holds, so the inflated
        // layout is returned without content.
        if(mContentList == null || mContentList.size() < (mStoryNum + 1))
            return view;
        ContentTable.ContentItem story = mContentList.get(mStoryNum);
        // Counts every entry in the media array, including any null ones.
        int photoCount = getPhotoCount(story);
        mMoreMediaView.setText("Tap to browse the gallery (" + photoCount + ")");
        String mediaPath = "";
        String captionText = null;
        String mediaList = story.getMediaList();
        try
        {
            // A null or malformed media list throws here. The catch leaves mediaPath at its
            // initial value and captionText null, so the caption is hidden.
            JSONArray array = new JSONArray(mediaList);
            int size = array.length();
            if(size > 0 && !array.isNull(0))
            {
                JSONObject mediaObj = array.getJSONObject(0);
                String type = mediaObj.optString("type");
                // Same fallback rule as OfflineManager.downloadThumbnail, so this page can show an
                // image that the offline run has already cached.
                if(type.equalsIgnoreCase("video") || type.equalsIgnoreCase("audio"))
                {
                    mediaPath = mediaObj.optString("thumbnail");
                }
                else
                {
                    mediaPath = mediaObj.optString("media");
                }
                captionText = mediaObj.optString("caption");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Loads through the application context, so the request is tied to the app's lifecycle
        // rather than this fragment's.
        Glide.with(MFApp.getContext()).load(mediaPath).into(imageview);
        TextView textview = (TextView) view.findViewById(R.id.title);
        textview.setText(story.getTitle());
        TextView caption = (TextView) view.findViewById(R.id.photoCaption);
        captionText = Utils.stripHTMLTags(captionText);
        // Emptiness is tested after stripping, so a caption made only of tags is hidden.
        if(TextUtils.isEmpty(captionText))
            caption.setVisibility(View.GONE);
        else
            caption.setText(captionText);
        return view;
    }

    public static GalleryDetailFragment newInstance(int num, long sectionId)
    {
        GalleryDetailFragment fragment = new GalleryDetailFragment();
        Bundle args = new Bundle();
        args.putInt(STORY_DATA_EXTRA, num);
        args.putLong("SECTION-ID",sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.thumb)
        {
            try
            {
                // Reads the list again and checks the index again at tap time instead of reusing
                // what onCreateView saw.
                List<ContentTable.ContentItem> mContentList = ((StoryViewActivity)getActivity()).getContentList();
                if(mContentList == null || mContentList.size() < (mStoryNum + 1))
                    return;
                final ContentTable.ContentItem contentItem = mContentList.get(mStoryNum);

                // status 2: user is subscribed and may open the gallery directly
                if(Subscription.getStatus(getContext(),contentItem) == 2){
                    PhotoViewerActivity.openPhotoGallery(getContext(), contentItem.getSectionID(), contentItem);
                    return;
                }

                // Without paymeter use, the user goes to login. With free content, the paymeter
                // dialog opens the gallery when dismissed; otherwise a free view is counted and
                // the gallery opens. With no free content, only the dialog can appear, and
                // dismissing it leaves the user on this page.
                if(PaymeterModel.getInstance().canUsePaymeter())
                {
                    if(PaymeterModel.getInstance().canUseFreeContent())
                    {
                        if(PaymeterModel.getInstance().shallShowPaymeter())
                        {
                            // showNow adds the dialog at once rather than queuing the fragment
                            // transaction.
                            PayMeterDialogFragment dialog = new PayMeterDialogFragment();
                            dialog.setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
                                @Override
                                public void onLoginButtonClicked() {
                                    showLoginPage(false);
                                }

                                @Override
                                public void onPaymeterDismissed() {
                                    PhotoViewerActivity.openPhotoGallery(getContext(), contentItem.getSectionID(), contentItem);
                                }
                            }).showNow(getActivity().getSupportFragmentManager(), PayMeterDialogFragment.TAG);
                        }
                        else
                        {
                            // The free-view count is raised before the gallery opens.
                            PaymeterModel.getInstance().incrementFreeContentUsedCount();
                            PhotoViewerActivity.openPhotoGallery(getContext(), contentItem.getSectionID(), contentItem);
                        }
                    }
                    else
                    {
                        if(PaymeterModel.getInstance().shallShowPaymeter())
                        {
                            PayMeterDialogFragment dialog = new PayMeterDialogFragment();
                            dialog.setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
                                @Override
                                public void onLoginButtonClicked() {
                                    showLoginPage(false);
                                }

                                @Override
                                public void onPaymeterDismissed() {

                                }
                            }).showNow(getActivity().getSupportFragmentManager(), PayMeterDialogFragment.TAG);
                        }
                    }
                }
                else
                {
                    showLoginPage(false);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private int getPhotoCount(ContentTable.ContentItem story)
    {
        int photoCount = 0;
        try
        {
            String mediaList = story.getMediaList();
            JSONArray mediaArray = mediaList != null && mediaList.length() > 0 ? new JSONArray(mediaList) : null;
            photoCount = mediaArray != null ? mediaArray.length() : 0;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return photoCount;
    }

    /**
     * Always returns true, even when the network check stops the two SDK logins. The login type is
     * matched case-insensitively, and any other or empty value falls back to the plain login
     * dialog.
     */
    public boolean showLoginPage(boolean showGDPR) {
        if(!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano"))
        {
            if(!NetworkHelper.isNetworkConnected(getActivity(),true))
                return true;
            // The static flag is set before each SDK login launches; the plain dialog path leaves
            // it untouched.
            MFFragmentActivity.leaveCalled = true;
            ((MFApp)getActivity().getApplication()).doBrowserLogin(getActivity(), this, new BrowserLoginListener() {
                @Override
                public void onLoginSuccess() {
                    // On a successful browser login, the stored user id is sent on through
                    // Utils.sendDataToBraze.
                    Utils.sendDataToBraze(UserPrefs.getUserID());
                }

                @Override
                public void onLoginFailure() {
                }
            });
        }
        else if (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0"))
        {
            if(!NetworkHelper.isNetworkConnected(getActivity(),true))
                return true;
            MFFragmentActivity.leaveCalled = true;
            ((MFApp)getActivity().getApplication()).doAuth0Login(getActivity(), new DefaultAuth0LoginListener(), UserPrefs.isAuth0LoggedIn());
        }
        else
        {
            LoginDialogFragment loginFragment = new LoginDialogFragment();
            loginFragment.show(getActivity().getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
        }
        return true;
    }
}
