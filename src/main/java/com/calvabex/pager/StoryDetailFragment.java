/*
 * Shows one story inside a story pager. A background thread builds the story's HTML with
 * StoryHtmlBuilder from the host StoryViewActivity's content list, then posts to the UI thread to
 * fill an optional media pager and load a web view. With story content, the HTML goes into a web
 * view inside a scroll layout with a feature image area. Without it, and when the boolean resource
 * allows, a second web view loads the story's remote URL, with identity and privacy cookies set
 * first. Media playback is coordinated through reloadMediaFragments and onPageSelected, which hide
 * each StoryMediaFragment except the one matching both the current story and the current media
 * page. Link taps are routed to login, mail, video or external browsing, and a chrome client
 * tracks full-screen video so that back presses can leave it.
 */
package com.calvabex.pager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.MediaViewerActivity;
import com.calvabex.activity.StoryHtmlBuilder;
import com.calvabex.activity.StoryViewActivity;
import com.calvabex.activity.YouTubePlayerActivity;
import com.calvabex.ads.AdvtIdHelper;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.BrowserLoginListener;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.CCPAHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.util.List;

/**
 * Registered as the page listener of its own media pager; onPageSelected also accepts a negative
 * index, which it treats as a change of the outer story page rather than of a media page.
 */
public class StoryDetailFragment extends Fragment implements ViewPager.OnPageChangeListener {
	/**
	 * Bundle key under which newInstance stores the story position that onCreate reads back.
	 */
	private static final String STORY_DATA_EXTRA = "resId";

	private FrameLayout rootView;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * Set only when setupUI picks the scroll layout, so it stays null in the remote-URL layout;
	 * the sticky-player methods return early on that null.
	 */
	private View featureImageLayout = null;
	/**
	 * Stays null unless there is a feature layout and at least one media item, which is why
	 * getCurrentMediaIndex can return -1.
	 */
	private ViewPager mediaPager = null;
	/**
	 * Child fragment manager assigned in onViewCreated; reloadMediaFragments and onPageSelected
	 * walk its fragments, so they need onViewCreated to have run first.
	 */
	private FragmentManager fragmentManager = null;
	private SectionHandler.NewsSection mSection;
	/**
	 * Index of this story in the activity's content list, also compared against the activity's
	 * current story index to decide playback.
	 */
	private int mStoryNum;
	/**
	 * A null value marks the remote-URL layout; reload, the builder runnable and the full-screen
	 * client all branch on it.
	 */
	private ScrollView scrollView;
	private FullScreenWebChromeClient webChromeClient;
	/**
	 * Written on the builder thread or by reload and read on the UI thread; it is null until one
	 * of them has run.
	 */
	public StoryHtmlBuilder htmlBuilder; //STORY CONTENT BUILDER

	private GestureDetector mGestureDetector;

	/**
	 * Stores the position in the fragment arguments, which the framework restores when it
	 * recreates the fragment.
	 */
	public static StoryDetailFragment newInstance(int position) {
		StoryDetailFragment f = new StoryDetailFragment();
		Bundle args = new Bundle();
		args.putInt(STORY_DATA_EXTRA, position);
		f.setArguments(args);
		return f;
	}

	/**
	 * Rebuilds the story HTML synchronously on the calling thread and reloads the same web view in
	 * whichever layout setupUI chose earlier; the layout itself is not switched even if the
	 * story's content state has changed.
	 */
	public void reload() {
		List<ContentTable.ContentItem> contentList = ((StoryViewActivity)getActivity()).getContentList();
		// The list must hold index mStoryNum, e.g. mStoryNum 3 needs a size of at least 4;
		// otherwise nothing is reloaded.
		if (contentList == null || contentList.size() < mStoryNum + 1) {
			return;
		}

		ContentTable.ContentItem contentItem = contentList.get(mStoryNum);
		htmlBuilder = new StoryHtmlBuilder(getActivity(), mSection, contentItem.getAssetId());
		if(scrollView == null){
			loadWebView(mWebView, contentItem.getUri(), true);
		}else{
			loadWebView(mWebView, htmlBuilder.storyHtml, false);
		}

		// Passing mStoryNum makes the story check pass, so only the media fragment at index 0 is
		// told it is visible and all others are hidden.
		reloadMediaFragments(mStoryNum, 0);
	}

	/**
	 * A fragment gets onFragmentVisible only when storyNum equals this fragment's story and its
	 * media index equals currentPage; every other media fragment gets onFragmentHidden, and each
	 * receives the current subscription flag.
	 */
	public void reloadMediaFragments(int storyNum, int currentPage) {
		for(Fragment frag : fragmentManager.getFragments()) {
			if(frag instanceof StoryMediaFragment) {
				if(storyNum == mStoryNum && ((StoryMediaFragment)frag).getMediaIndex() == currentPage) {
					((StoryMediaFragment)frag).onFragmentVisible(htmlBuilder.isSubscribed);
				} else {
					((StoryMediaFragment)frag).onFragmentHidden(htmlBuilder.isSubscribed);
				}
			}
		}
	}

	/**
	 * With isUrl true the resource is a URL loaded directly; with false it is HTML loaded against
	 * the publisher base URL so relative links resolve there. Exceptions are printed and
	 * swallowed, leaving the view unchanged.
	 */
	private void loadWebView(WebView webView, String resource, boolean isUrl) {
		try {
			// Identity cookies are written only in URL mode, with the resource flag on and the
			// login type "piano".
			if(isUrl && getResources().getBoolean(R.bool.useWebLinkIfNoContentOnStoryPage) && AppConfig.getLoginType().equals("piano")) {
				String access_token = "";
				String refresh_token = "";
				String user_id = "";

				// The empty-string fallback keeps a missing value from being concatenated into the
				// cookie as the text "null".
				access_token = !TextUtils.isEmpty(UserPrefs.getAccessToken()) ? UserPrefs.getAccessToken() : "";
				refresh_token = !TextUtils.isEmpty(UserPrefs.getRefreshToken()) ? UserPrefs.getRefreshToken() : "";
				user_id = !TextUtils.isEmpty(UserPrefs.getUserID()) ? UserPrefs.getUserID() : "";

				// Cookies are scoped to the story URL so the first request to it already carries
				// them.
				CookieManager.getInstance().setAcceptCookie(true);
				CookieManager.getInstance().setCookie(resource, "whizUserId="+user_id);
				CookieManager.getInstance().setCookie(resource, "whizUserAccessToken="+access_token);
				CookieManager.getInstance().setCookie(resource, "whizUserRefreshToken="+refresh_token);
				CookieManager.getInstance().setCookie(resource, "whizUserAuthorized=1");

				webView.post(() -> CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true));
			}
			// Privacy cookies go on every URL load regardless of login type, and they are set
			// before loadUrl so the first request includes them.
			if (isUrl) {
				setPrivacyCookies(resource);
				webView.loadUrl(resource);
			} else {
				// The fallback base URL is used when the publisher website setting is empty.
				String baseUrl = AppConfig.getPublisherWebsite();
				webView.loadDataWithBaseURL(TextUtils.isEmpty(baseUrl) ? "https://www.publisher.example":baseUrl, resource, null,
						"UTF-8", null);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
    /**
     * When consent settings are available, writes them along with the logged-in user name; the
     * advertising id cookie is set outside that check, so it is written even when settings are
     * null.
     */
    public void setPrivacyCookies(String url) {
        CCPAHelper.Settings settings = CCPAHelper.getSettings();
        if (settings != null) {
            // A zero rdpValue becomes "false" and any other value, e.g. 1, becomes "true";
            // iabValue is written as it stands.
            CookieManager.getInstance().setCookie(url, "whizRdp=" + (settings.rdpValue == 0 ? "false" : "true"));
            CookieManager.getInstance().setCookie(url, "whizIab=" + settings.iabValue);

			// Login sources are checked in order and the first that applies wins; an empty result
			// writes no user cookie.
			String user = null;
			if(UserPrefs.isLoggedIn()) {
                user = UserPrefs.getLoginName();
            } else if(UserPrefs.getAuthorisation()) {
                user = UserPrefs.getUser();
            } else if(UserPrefs.isAuth0LoggedIn()) {
                user = UserPrefs.getAuth0UserName();
			}

            if(!TextUtils.isEmpty(user))
				CookieManager.getInstance().setCookie(url, "whizUser=" + user);
        }

        String adId = AdvtIdHelper.getAdId();
        CookieManager.getInstance().setCookie(url, "whizAndroidGaid=" + adId);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to position 0 when no arguments were set.
		mStoryNum = getArguments() != null ? getArguments().getInt(STORY_DATA_EXTRA) : 0;//unique article position passed via the arguments

		// The section is looked up once per fragment; the cast requires the host to be a
		// StoryViewActivity.
		mSection = ((StoryViewActivity)getActivity()).getSection(mStoryNum);
		mGestureDetector = new GestureDetector(getActivity(), new GestureListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The progress bar is looked up in the activity's layout, so it is shared by every story
		// page rather than owned by this fragment.
		rootView = (FrameLayout) inflater.inflate(R.layout.story_detail_fragment, container, false);
		if(getActivity() != null) {
			mProgressBar = (ProgressBar) getActivity().findViewById(R.id.busyIcon);
		}
	    return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The child manager makes the media fragments belong to this fragment, so they are
		// separate from other story pages' media.
		fragmentManager = getChildFragmentManager();

		// HTML is built off the main thread; the thread is neither joined nor cancelled, and the
		// runnable checks getActivity only once, at its start.
		Thread thread =  new Thread(storyBuilderRunnable);
		thread.start();
	}

	/**
	 * setupUI runs on this worker thread and defers its visibility changes with post; everything
	 * that touches the media pager and web view loading is posted to the root view's UI thread.
	 */
	private final Runnable storyBuilderRunnable = new Runnable() {
		@Override
		public void run() {
			if(getActivity() == null) return;
			List<ContentTable.ContentItem> contentList = ((StoryViewActivity)getActivity()).getContentList(); //GET CONTENT
			if (contentList == null || contentList.size() < mStoryNum + 1) return; //CHECK FOR CONTENT

			ContentTable.ContentItem contentItem = contentList.get(mStoryNum);
			htmlBuilder = new StoryHtmlBuilder(getActivity(), mSection, contentItem.getAssetId());

			// hasContent decides between the local-HTML scroll layout and the remote-URL web view.
			setupUI(htmlBuilder.hasContent);

			rootView.post(() -> {
				// The media pager is used only in the scroll layout with at least one media item;
				// the photos icon needs more than one item, while the video icon needs hasVideo.
				if(featureImageLayout != null && htmlBuilder.mediaCount > 0) {
					boolean showMediaIcons = rootView.getResources().getBoolean(R.bool.showMediaIcons);
					if (showMediaIcons) {
						if (htmlBuilder.mediaCount > 1)
							rootView.findViewById(R.id.photos).setVisibility(View.VISIBLE);
						if (htmlBuilder.hasVideo)
							rootView.findViewById(R.id.video).setVisibility(View.VISIBLE);
					}

					mediaPager = rootView.findViewById(R.id.mediaPager);
					setupMediaPager();
				}

				try {
					// setupWebView must run before loadWebView so that the settings and clients
					// apply to the first load.
					setupWebView();
					if (scrollView == null) {
						loadWebView(mWebView, contentItem.getUri(), true); //REMOTE URL
					} else {
						if(featureImageLayout != null) {
							// The feature area is hidden only when there is no video and no image
							// URL, e.g. hasVideo false with an empty imgUrl gives GONE.
							int visibility = ((!htmlBuilder.hasVideo && TextUtils.isEmpty(htmlBuilder.imgUrl)) ? View.GONE : View.VISIBLE);
							featureImageLayout.setVisibility(visibility); //HIDE/SHOW
						}

						loadWebView(mWebView, htmlBuilder.storyHtml, false); //LOCAL HTML
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}
	};

	/**
	 * Assigns mWebView, and in the content layout also scrollView and featureImageLayout; later
	 * code relies on which of these are null to know the chosen layout.
	 */
	private void setupUI(boolean hasStoryContent){

		View.OnScrollChangeListener onScollChangeListener = new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Scrolling up by more than 10 px shows the header and scrolling down by more than
				// 10 px hides it; e.g. oldScrollY 200 to scrollY 180 is a difference of 20 and
				// shows it, while moves of 10 px or less change nothing.
				if(oldScrollY - scrollY > 10){
					if(getActivity() != null) {
						((StoryViewActivity)getActivity()).showHeader(View.VISIBLE);
					}
				}else if(scrollY - oldScrollY > 10){
					if(getActivity() != null) {
						((StoryViewActivity)getActivity()).showHeader(View.GONE);
					}
				}

				// When the tracker resource is non-empty, each scroll change calls initPixel,
				// which is expected to exist in the loaded page.
				if(!TextUtils.isEmpty(getString(R.string.pixel_tracker_cookies_js_url)))
					mWebView.loadUrl("javascript:initPixel(refLink);");
			}
		};

		// The remote-URL web view is used only when the resource flag allows it and the story has
		// no content.
		if(rootView.getContext().getResources().getBoolean(R.bool.useWebLinkIfNoContentOnStoryPage) && !hasStoryContent){
			mWebView = rootView.findViewById(R.id.webView2);
			mWebView.post(() -> mWebView.setVisibility(View.VISIBLE));
		} else {
			//MEDIA FEATURE VIEWS
			mWebView = rootView.findViewById(R.id.webView);
			scrollView = rootView.findViewById(R.id.scrollLayout);
			scrollView.setOnScrollChangeListener(onScollChangeListener);
			featureImageLayout = rootView.findViewById(R.id.featureImageLayout);

			scrollView.post(() -> scrollView.setVisibility(View.VISIBLE));
		}
	}

	/**
	 * Tabs appear only for more than one media item. The adapter is built on the child manager,
	 * and any exception is printed and swallowed, leaving the pager unset.
	 */
	private void setupMediaPager(){
		try {
			TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
			if(htmlBuilder.mediaCount > 1) {
				tabLayout.setVisibility(View.VISIBLE);
				tabLayout.setSelectedTabIndicatorColor(AppConfig.getAppColorScheme()); //app color
				// The ripple uses the app color at alpha 170 of 255, roughly two thirds opaque.
				tabLayout.setTabRippleColor(ColorStateList.valueOf(ColorUtils.setAlphaComponent(AppConfig.getAppColorScheme(), 170)));
				tabLayout.setUnboundedRipple(true);
				tabLayout.setupWithViewPager(mediaPager);

			} else {
				tabLayout.setVisibility(View.GONE);
			}

			// With this fragment as listener, swiping media pages calls onPageSelected with a page
			// index of zero or more.
			mediaPager.addOnPageChangeListener(this);
			MediaPagerAdapter adapter = new MediaPagerAdapter(fragmentManager);
			mediaPager.setAdapter(adapter);
			mediaPager.setCurrentItem(0);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {	}

	@Override
	public void onPageSelected(int i) {
		try {
			// For a negative index, the locked-story check runs first, then the index is replaced
			// by the media pager's current item, or 0 when there is no pager.
			if(i < 0) {
				// A new story page: a locked story on screen is built again, as the pay meter may have let it through
				if (htmlBuilder != null && !htmlBuilder.isSubscribed && ((StoryViewActivity)getActivity()).getCurrentStoryIndex() == mStoryNum) {
					reload();
				}
				if (mediaPager != null) {
					i = mediaPager.getCurrentItem();
				} else {
					i = 0;
				}
			}

			// Hiding runs in a full first pass before the showing pass, so the stop calls precede
			// the single play call. When this is not the activity's current story, every media
			// fragment is hidden and none is shown. Exceptions, such as a null builder, are
			// swallowed.
			int currentStoryIndex = ((StoryViewActivity)getActivity()).getCurrentStoryIndex();
			for(Fragment frag : fragmentManager.getFragments()) {
				if(frag instanceof StoryMediaFragment) {
					if(currentStoryIndex != mStoryNum || ((StoryMediaFragment)frag).getMediaIndex() != i) {
						Log.w("AutoPlay", "StoryDetailFragment.onPageSelected STOP (" + i + ")");
						((StoryMediaFragment)frag).onFragmentHidden(htmlBuilder.isSubscribed);
					}
				}
			}

			for(Fragment frag : fragmentManager.getFragments()) {
				if(frag instanceof StoryMediaFragment) {
					if(currentStoryIndex == mStoryNum && ((StoryMediaFragment)frag).getMediaIndex() == i) {
						((StoryMediaFragment)frag).onFragmentVisible(htmlBuilder.isSubscribed);
						Log.w("AutoPlay", "StoryDetailFragment.onPageSelected PLAY (" + i + ")");
						// Only the first matching fragment is made visible.
						break;
					}
				}
			}
		} catch(Exception ex) { }
	}

	@Override
	public void onPageScrollStateChanged(int i) {}

	/**
	 * Page count comes from the builder's media count. POSITION_NONE makes the pager recreate
	 * every page when notified, and the behavior flag resumes only the current page's fragment.
	 */
	private class MediaPagerAdapter extends FragmentStatePagerAdapter {

		public MediaPagerAdapter(FragmentManager fm) {
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public int getCount() {
			return htmlBuilder.mediaCount;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			// Photos use their URL as the image, while other types use their thumbnail; video and
			// audio pass their URL as the play path, and other types pass none.
			MediaViewerActivity.Media media = htmlBuilder.mediaList.get(position);
			String imagePath = (media.type.equalsIgnoreCase("photo")) ?
					htmlBuilder.mediaList.get(position).url : htmlBuilder.mediaList.get(position).thumbnail;

			boolean isVideo = (media.type.equalsIgnoreCase("video") || media.type.equalsIgnoreCase("audio"));
			String videoPath = (isVideo) ?
					media.url : null;

			return StoryMediaFragment.newInstance(mStoryNum, htmlBuilder.storyTitle, media.caption, position, imagePath, isVideo, videoPath, mSection.mLabel, ((StoryViewActivity)getActivity()).getStoryUrl(), htmlBuilder.isSubscribed);
		}
	}

	/**
	 * Lifts the feature area out of the scroll container and pins it in the root FrameLayout just
	 * below the header; the container's top padding reserves that height so story text is not
	 * covered. It does nothing when there is no feature area or it is already pinned.
	 */
	public void showStickyVideoPlayer(){
		if(featureImageLayout == null || featureImageLayout.getParent() == rootView) return;

		int featureImgHeight = getResources().getDimensionPixelSize(R.dimen.featureImgHeight);
		int headerHeight = getResources().getDimensionPixelSize(R.dimen.headerHeight);
		int footerHeight = getResources().getDimensionPixelSize(R.dimen.footerHeight);

		// The cast expects the feature area's parent inside the scroll layout to be a
		// LinearLayout.
		LinearLayout parent = (LinearLayout) featureImageLayout.getParent();
		parent.removeView(featureImageLayout);
		parent.setPadding(0, featureImgHeight, 0, footerHeight);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, featureImgHeight);
		params.setMargins(0, headerHeight, 0, 0);
		featureImageLayout.setLayoutParams(params);
		rootView.addView(featureImageLayout);
	}

	/**
	 * Undoes showStickyVideoPlayer: clears the top padding, reinserts the feature area as the
	 * first child of the scroll container and scrolls back to the top.
	 */
	public void removeStickyVideoPlayer(){
		if(featureImageLayout == null || featureImageLayout.getParent() != rootView) return;
		rootView.removeView(featureImageLayout);

		int footerHeight = getResources().getDimensionPixelSize(R.dimen.footerHeight);
		LinearLayout scrollContainer = (LinearLayout) scrollView.getChildAt(0); //LAYOUT CONTAINER
		scrollContainer.setPadding(0, 0, 0, footerHeight); //footer padding

		int featureImgHeight = getResources().getDimensionPixelSize(R.dimen.featureImgHeight);
		LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, featureImgHeight);
		margins.setMargins(0, 0, 0, 0);
		featureImageLayout.setLayoutParams(margins);
		scrollContainer.addView(featureImageLayout, 0); //PUT FEATURE IMAGE BACK ON TOP
		scrollView.scrollTo(0, 0);//RESET SCROLL
	}

	/**
	 * Has no effect until setupUI has chosen a web view.
	 */
	public void UpdateFontSize(int timeFontSize) {
		if(mWebView != null) {
			UIUtils.setWebViewTextSize(mWebView.getSettings(), timeFontSize);
		}
	}

	/**
	 * Shows the shared progress bar, which onProgressChanged hides at 100 percent, then configures
	 * the view and installs the chrome and page clients. Of the two cache-mode calls, the later
	 * LOAD_DEFAULT is the one in effect.
	 */
	public void setupWebView() {
		try {
			mProgressBar.setVisibility(View.VISIBLE);
			WebSettings webSettings = mWebView.getSettings();

			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

			String ua = webSettings.getUserAgentString();
			// The suffix lets loaded pages tell that they are running inside the app.
			ua = ua + " Whiz-App";
			webSettings.setUserAgentString(ua);

			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setDomStorageEnabled(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			// Registers the view with the Mobile Ads SDK.
			MobileAds.registerWebView(mWebView);

			int fontSize = UserPrefs.getFontSize();
			// Zero or a negative stored size counts as unset and falls back to the default
			// resource.
			if (fontSize <= 0) {
				fontSize = getActivity().getResources().getInteger(R.integer.defaultFont);
			}
			UIUtils.setWebViewTextSize(webSettings, fontSize);

			webChromeClient = new FullScreenWebChromeClient();
			mWebView.setWebChromeClient(webChromeClient);

			// The listener returns the detector's result, so a double tap is consumed.
			mWebView.setOnTouchListener((v, event) -> mGestureDetector.onTouchEvent(event));

			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// For the publisher host or this story's own host, exposes identity as page
					// globals at page start; authorization here follows the subscription flag,
					// giving "1" or "0".
					if (AppConfig.getLoginType().equals("piano") && isStoryOrigin(url)) {
						String access_token = "";
						String refresh_token = "";
						String user_id = "";

						access_token = !TextUtils.isEmpty(UserPrefs.getAccessToken()) ? UserPrefs.getAccessToken() : "";
						refresh_token = !TextUtils.isEmpty(UserPrefs.getRefreshToken()) ? UserPrefs.getRefreshToken() : "";
						user_id = !TextUtils.isEmpty(UserPrefs.getUserID()) ? UserPrefs.getUserID() : "";
						String javascript = String.format("javascript: var whizUserId = '%s'; var whizUserAccessToken = '%s'; var whizUserRefreshToken = '%s'; var whizUserAuthorized = '%s'",
								user_id, access_token, refresh_token, htmlBuilder.isSubscribed ? "1" : "0");

						mWebView.loadUrl(javascript);
					}
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					String url = request.getUrl().toString();
					// A URL containing the login marker starts native login. On the "piano" path
					// the tap is logged; offline, it is consumed with no login; otherwise browser
					// login starts and the web view is blanked.
					if(AppConfig.getLoginType().equals("piano") && url.contains("_login_activity_")) {
						FBAnalytics.logEvent(new FBAnalytics.EventBuilder("ArticleLoginButtonClicked")
								.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
								.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
								.build());
						WhizGoogleAnalytics.logEvent("Article Interaction", "Login Button",  ((StoryViewActivity)getActivity()).getStoryUrl());

						if(!NetworkHelper.isNetworkConnected(getActivity(), true) ) {
							return true;
						}

						MFFragmentActivity.leaveCalled = true;
						((MFApp)getActivity().getApplication()).doBrowserLogin(getActivity(), null, new BrowserLoginListener() {
							@Override
							public void onLoginSuccess() {
								final StoryViewActivity activity = (StoryViewActivity) getActivity();
								if(activity == null) return;
								// Results are moved onto the UI thread before the stories are
								// reloaded, and a detached fragment skips the callback.
								activity.runOnUiThread(() -> {
									activity.reloadStories();
									Utils.sendDataToBraze(UserPrefs.getUserID());
									FBAnalytics.setLoggedInProperty(true);
								});
							}

							@Override
							public void onLoginFailure() {
								final StoryViewActivity activity = (StoryViewActivity) getActivity();
								if(activity != null) {
									activity.runOnUiThread(activity::reloadStories);
								}
							}
						});

						mWebView.loadUrl("about:blank");
						return false;
					} else if(url.contains("_login_activity_")) {
						((StoryViewActivity)getActivity()).getStory();
						FBAnalytics.logEvent(new FBAnalytics.EventBuilder("ArticleLoginButtonClicked")
								.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
								.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
								.build());
						WhizGoogleAnalytics.logEvent("Article Interaction", "Login Button",  ((StoryViewActivity)getActivity()).getStoryUrl());

						((StoryViewActivity) getActivity()).showLoginPage(true);
						return true;
					}else if (url.startsWith("mailto:")) {
						try {
							startActivity(Utils.createEmailIntent(url));
							return true;
						} catch (Exception e) {
							return super.shouldOverrideUrlLoading(view, request);
						}
					}else if(url.startsWith("whiz:restore") || url.startsWith("whiz:subscribe")) {
						return super.shouldOverrideUrlLoading(view, request);
					}else if(url.startsWith("whiz://iframe-")) {
						try {
							Intent intent = new Intent(getActivity(), YouTubePlayerActivity.class);
							intent.putExtra("youTubeUrl", url.substring(14));
							startActivity(intent);
						}catch (Exception e){
							e.printStackTrace();
						}
						return true;
					}

					// Any other link is logged and opened outside the web view and consumed; an
					// exception on this path, e.g. a null story, falls through to default
					// handling.
					try {
						ContentTable.ContentItem content = ((StoryViewActivity)getActivity()).getStory();
						FBAnalytics.logEvent(new FBAnalytics.EventBuilder("ArticleLinkTapped")
								.add(FBAnalytics.Param.CONTENT_URL, content.getUri())
								.add(FBAnalytics.Param.ARTICLE_TITLE, content.getTitle())
								.add(FBAnalytics.Param.SECTION_NAME, mSection.mLabel)
								.add(FBAnalytics.Param.ARTICLE_NAV_URL, url)
								.add(FBAnalytics.Param.WHIZ_SEARCH_TERM, mSection.mSearchTerm)
								.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
								.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
								.build());
						Analytics.logEvent("Article Link Tapped", "Selection", url);

						String storyUrl = ((StoryViewActivity)getActivity()).getStoryUrl();
						WhizGoogleAnalytics.logEvent("Article Interaction", "Article Link Tapped", url, mSection.mLabel, storyUrl, mSection.mSearchTerm);
						// YouTube app links open with ACTION_VIEW, and a toast 5 seconds later
						// reminds the user how to return.
						if(url.startsWith("vnd.youtube:")){
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(intent);
							view.postDelayed(()-> {
								Toast.makeText(view.getContext(),
										"Press back button to go back to "+getString(R.string.appName),
										Toast.LENGTH_LONG).show();
							}, 5000);
						} else {
							Utils.launchUrl(getActivity(), url, "", mSection.mLabel);//not vnd.youtube
						}
						return true;
					}catch (Exception e) {
					}
					return super.shouldOverrideUrlLoading(view, request);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Media is paused before the fragment pauses and resumed after it resumes.
	 */
	public void onPause() {
		Utils.pauseWebviewMediaPlayback(mWebView);//PAUSE PLAYER
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		Utils.resumeWebviewMediaPlayback(mWebView);//RESUME PLAYER
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(mWebView != null) {
			// Loading a blank page stops the story page and any media in it.
			mWebView.loadUrl("about:blank");
		}
	}

	/**
	 * A double tap closes the story: onDoubleTap claims the gesture, and onDoubleTapEvent runs
	 * finishOnBackPress for the events inside it.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			((StoryViewActivity)getActivity()).finishOnBackPress();
			return true;
		}
	}
	/**
	 * Shows a progress dialog and, 2 seconds later, a confirmation dialog; only after the user
	 * confirms does the runnable mark the subscription restored, log it, dismiss the progress
	 * dialog and reload the stories.
	 */
	private void restoreSubscription(View view) {
		final ProgressDialog dialog = new ProgressDialog(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
		dialog.setMessage("Restoring your subscriptions on this device...");
		dialog.setTitle("Restore");
		dialog.show();

		view.postDelayed(()-> {
			Runnable runnable = ()-> {
				UserPrefs.setSubscribedToFreeContent(true);
				UserPrefs.setRestoreSubscription(false);

				FBAnalytics.logEvent(new FBAnalytics.EventBuilder("IAP_Restore")
						.add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
						.add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
						.build());
				Analytics.logEvent("Subscription Interaction", "Restore", "");
				WhizGoogleAnalytics.logEvent("Subscription Interaction", "Restore", "");

				getActivity().runOnUiThread(()-> {
					dialog.dismiss();
					((StoryViewActivity)getActivity()).reloadStories();
				});
			};

			Utils.showDialog(getActivity(), Utils.getAppName(getActivity()), "Subscription Restored Successfully", null, "Ok", null, runnable);
		}, 2000);
	}

	private boolean isStoryOrigin(String url) {
		if (TextUtils.isEmpty(url)) return false;
		String host = Uri.parse(url).getHost();
		if (TextUtils.isEmpty(host)) return false;

		String baseUrl = AppConfig.getPublisherWebsite();
		if (TextUtils.isEmpty(baseUrl)) baseUrl = "https://www.publisher.example";
		if (host.equalsIgnoreCase(Uri.parse(baseUrl).getHost())) return true;

		if (getActivity() == null) return false;
		List<ContentTable.ContentItem> contentList = ((StoryViewActivity)getActivity()).getContentList();
		if (contentList == null || contentList.size() < mStoryNum + 1) return false;
		String storyUri = contentList.get(mStoryNum).getUri();
		return !TextUtils.isEmpty(storyUri) && host.equalsIgnoreCase(Uri.parse(storyUri).getHost());
	}

	public int getCurrentMediaIndex() {
		// -1 signals that this story has no media pager.
		if(mediaPager == null) return -1;

		return mediaPager.getCurrentItem();
	}

	/**
	 * Returns true after closing an open full-screen view, so the caller skips its own back
	 * handling; otherwise it returns false.
	 */
	public boolean onBackPressed() {
		if(webChromeClient != null && webChromeClient.customView != null) {
			webChromeClient.customViewCallback.onCustomViewHidden();
			return true;
		}
		return false;
	}

	/**
	 * Saves the scroll position when a full-screen view opens and restores it when the view
	 * closes; the fields are package-visible so onBackPressed can read them.
	 */
	public class FullScreenWebChromeClient extends WebChromeClient {
		View customView = null;
		CustomViewCallback customViewCallback;
		int currentScrollPosition;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The position comes from whichever view scrolls in the chosen layout.
			currentScrollPosition = (scrollView == null) ?
					mWebView.getScrollY() : scrollView.getScrollY();

			customView = view;
			customViewCallback = callback;
			((StoryViewActivity)getActivity()).enterFullScreen(customView,
					StoryDetailFragment.this);
		}

		@Override
		public void onHideCustomView() {
			try {
				((StoryViewActivity)getActivity()).exitFullScreen(customView);
			} catch(Exception e) {
				e.printStackTrace();
			}

			// Clearing these fields makes onBackPressed return false afterwards.
			customView = null;
			customViewCallback = null;

			try {
				View scrollView = (StoryDetailFragment.this.scrollView == null) ? mWebView : StoryDetailFragment.this.scrollView;
				// Posted so that the scroll is restored after the view is back in its layout.
				scrollView.post(()->scrollView.scrollTo(0, currentScrollPosition));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			Log.i("TEST", "Webview:onConsoleMessage() >> " + cm.message());
			return super.onConsoleMessage(cm);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Intermediate progress values are ignored, and the shared bar is hidden at 100.
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
    }
}
