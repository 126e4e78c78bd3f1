/*
 * Decides on a background thread whether a content item or news section may be opened, and reports
 * the answer as a Boolean to `java.util.Observable` observers. Each public overload starts its own
 * thread and returns the shared instance at once, before any answer exists. The private worker
 * reads the subscription status from `Subscription`, then steps through `PaymeterModel` checks. It
 * may show `PayMeterDialogFragment` on the UI thread or open the login page, and it removes all
 * observers at the end of each pass.
 */
package com.calvabex.loginmanager;

import androidx.fragment.app.FragmentActivity;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.database.ContentTable;
import com.calvabex.fragments.PayMeterDialogFragment;
import com.calvabex.model.PaymeterModel;
import com.calvabex.presenter.LoginListener;
import com.calvabex.utils.SectionHandler;

import java.util.Observable;

/**
 * Single shared instance; `setChanged` is called before every `notifyObservers`, since
 * `Observable` skips observers when the changed flag is unset.
 */
public class SubscriptionManager extends Observable {
    /**
     * Created lazily by `getInstance` and kept for the life of the process.
     */
    private static SubscriptionManager subscriptionManager = null;
    private SubscriptionManager() {}

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static SubscriptionManager getInstance() {
        if(subscriptionManager == null) {
            subscriptionManager = new SubscriptionManager();
        }
        return subscriptionManager;
    }

    /**
     * Checks a content item on a new named thread with no login listener, so this call returns
     * before any observer is notified.
     */
    public SubscriptionManager validateSubscription(final FragmentActivity activity, final ContentTable.ContentItem item) {
        new Thread("validateSubscription(ContentTable.ContentItem)") {
            @Override
            public void run() {
                validateSubscription(activity, null, item, null);
            }
        }.start();
        return this;
    }

    /**
     * Same item check, but forwards `loginListener`, which is used only when the paymeter cannot
     * be used and the login page is opened.
     */
    public SubscriptionManager validateSubscription(final FragmentActivity activity, final ContentTable.ContentItem item,
                                                    LoginListener loginListener) {
        new Thread("validateSubscription(ContentTable.ContentItem)") {
            @Override
            public void run() {
                validateSubscription(activity, null, item, loginListener);
            }
        }.start();
        return this;
    }

    /**
     * Section variant: the worker replaces the item-based status with one looked up by the
     * section's `mProductCode`.
     */
    public SubscriptionManager validateSubscription(final FragmentActivity activity, final SectionHandler.NewsSection section) {
        new Thread("validateSubscription(SectionHandler.NewsSection)") {
            @Override
            public void run() {
                validateSubscription(activity, section, null, null);
            }
        }.start();
        return this;
    }

    /**
     * Runs on the caller's background thread; UI work is posted with `runOnUiThread`, and
     * `activity` must be an `MFFragmentActivity` for the dialog cast to succeed.
     */
    private SubscriptionManager validateSubscription(final FragmentActivity activity, SectionHandler.NewsSection section, ContentTable.ContentItem item,
                                          LoginListener loginListener) {
        int status = Subscription.getStatus(activity, item);
        if(section != null) {
            status = Subscription.getStatus(activity, section.mProductCode);
        } else if(item != null) {
            Subscription.getStatus(activity, item);
        } else {
            // With neither a section nor an item, status is forced to 2, so observers get true and
            // no paymeter step runs.
            status = 2;
        }

        if(status == 2) {
            setChanged();
            notifyObservers(true);
        } else {
            // Any other status goes through the paymeter: if it is unusable the login page opens
            // and observers get false; if free content is still allowed they get true; otherwise
            // they get false.
            if(PaymeterModel.getInstance().canUsePaymeter()) {
                if(PaymeterModel.getInstance().canUseFreeContent()) {
                    if(PaymeterModel.getInstance().shallShowPaymeter()) {
                        // the dialog has to be shown from the main thread
                        activity.runOnUiThread(() -> {
                            new PayMeterDialogFragment().setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
                                @Override
                                public void onLoginButtonClicked() {
                                    setChanged();
                                    notifyObservers(true);
                                    LoginManager.showLoginPage(activity, false);
                                }

                                @Override
                                public void onPaymeterDismissed() {
                                    setChanged();
                                    notifyObservers(true);
                                }
                            }).showNow(((MFFragmentActivity)activity).getSupportFragmentManager(),
                                    PayMeterDialogFragment.TAG);
                        });
                    } else {
                        // Free content allowed but no dialog due: one more free item is counted
                        // before observers get true.
                        PaymeterModel.getInstance().incrementFreeContentUsedCount();
                        setChanged();
                        notifyObservers(true);
                    }
                } else {
                    // Free content is used up; if `shallShowPaymeter` is false here, this branch
                    // shows nothing and sends no notification.
                    activity.runOnUiThread(() -> {
                            if(PaymeterModel.getInstance().shallShowPaymeter()) {
                                new PayMeterDialogFragment().setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
                                    @Override
                                    public void onLoginButtonClicked() {
                                        setChanged();
                                        notifyObservers(false);
                                        LoginManager.showLoginPage(activity, false);
                                    }

                                    @Override
                                    public void onPaymeterDismissed() {
                                        setChanged();
                                        notifyObservers(false);
                                    }
                                }).showNow(((MFFragmentActivity)activity).getSupportFragmentManager(),
                                        PayMeterDialogFragment.TAG);
                            }
                    });

                }
            } else {
                // The login page is opened before observers hear false.
                LoginManager.showLoginPage(activity, false, loginListener);
                setChanged();
                notifyObservers(false);
            }
        }
        // Runs right after the decision, including before any posted dialog is shown, so observers
        // must be registered again for the next validation.
        deleteObservers();
        return this;
    }
 }
