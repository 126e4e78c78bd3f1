/*
 * Shows a bottom sheet that can't be dismissed, telling the user that content could not load, with
 * wording for either offline or online-but-unavailable. Its Retry and Quit buttons report to an
 * OnRetryQuitListener and then close the sheet. The listener comes from the constructor or,
 * failing that, from the parent fragment or the host context in onAttach. When online, a "contact
 * support" phrase in the text is clickable: it fetches the Firebase app instance ID and then the
 * installation ID, and starts an email through Utils.sendEmail. The email's result returns in
 * onActivityResult, which shows a confirmation toast.
 */
package com.calvabex.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import com.calvabex.activity.MFFragmentActivity
import com.calvabex.utils.MFApp
import com.calvabex.utils.Utils

class ErrorBottomSheetDialog(private var onRetryQuitListener: OnRetryQuitListener? = null) : BottomSheetDialogFragment() {

    companion object {
        /**
         * Tag passed to Utils.sendEmail along with the feedback request.
         */
        const val TAG: String = "ERROR_BOTTOM_SHEET_DIALOG"
    }

    /**
     * Set in onCreateView and read later by loadURL, sendFeedback and onActivityResult for a
     * context and to find views. It is null until the view is created.
     */
    var rootView: View? = null
    private val REQ_CODE_SEND_FEEDBACK = 1
    private val REQ_CODE_SEND_REQUEST_SUPPORT = 2

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener passed to the constructor wins. Otherwise the parent fragment is tried first,
        // then the host context. If neither implements the interface, the listener stays null and
        // button taps only dismiss the sheet.
        if (onRetryQuitListener == null) {
            onRetryQuitListener = (parentFragment as? OnRetryQuitListener) ?: (context as? OnRetryQuitListener)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Together with setCancelable(false) on show, the sheet can't be closed by an outside
        // touch or back press, so the user leaves only through Retry or Quit.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener { _ ->
            val d = dialog
            val bottomSheetInternal: FrameLayout =
                d.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val behaviour: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(bottomSheetInternal)
            // Skipping the collapsed state and forcing EXPANDED shows the whole sheet at once
            // rather than a partial peek.
            behaviour.skipCollapsed = true
            d.setCancelable(false)
            behaviour.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(com.calvabex.mflib_common.R.layout.error_bottom_sheet_dialog, container, false)
        val tvMessage = rootView?.findViewById<MaterialTextView>(com.calvabex.mflib_common.R.id.tvMessage)
        val tvTitle = rootView?.findViewById<MaterialTextView>(com.calvabex.mflib_common.R.id.tvTitle)
        val btnRetry = rootView?.findViewById<MaterialButton>(com.calvabex.mflib_common.R.id.btnRetry)
        val btnQuit = rootView?.findViewById<MaterialButton>(com.calvabex.mflib_common.R.id.btnQuit)
        val tvContactUs = rootView?.findViewById<MaterialTextView>(com.calvabex.mflib_common.R.id.tvContactSupport)
        // When offline, the contact-support text keeps its layout visibility; only the online case
        // forces it visible.
        if(MFApp.isOnline()) {
            tvTitle?.text = getString(com.calvabex.mflib_common.R.string.err_title_content_unavailable)
            tvMessage?.text = getString(com.calvabex.mflib_common.R.string.err_content_unavailable)
            tvContactUs?.visibility = View.VISIBLE
        } else {
            tvTitle?.text = getString(com.calvabex.mflib_common.R.string.err_title_no_internet)
            tvMessage?.text = getString(com.calvabex.mflib_common.R.string.err_no_internet)
        }
        // Both buttons notify the listener before dismissing.
        btnQuit?.setOnClickListener {
            onRetryQuitListener?.onQuit()
            dismiss()
        }
        btnRetry?.setOnClickListener {
            onRetryQuitListener?.onRetry()
            dismiss()
        }

        // **** BELOW CODE IS FOR CONTACT SUPPORT LINK UNDERLINED, CLICKABLE & OPENS THE FEEDBACK FORM ****
        val tvTermsOfUseText: CharSequence =
            "Please check back later for availability updates, or contact support if you believe you've received this message in error."
        val tvTermsOfUseSpannable = SpannableString(tvTermsOfUseText)
        val contactSupportClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                sendFeedback()
            }
        }

        // The span covers exactly the phrase: 15 is the length of "contact support", so the range
        // runs from its start index to index + 15. The exclusive flags keep text inserted at
        // either edge outside the span.
        val contactSupportIndex = tvTermsOfUseText.indexOf("contact support")
        val contactSupportLength: Int = 15
        tvTermsOfUseSpannable.setSpan(
            contactSupportClick,
            contactSupportIndex,
            contactSupportIndex + contactSupportLength,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvContactUs?.text = tvTermsOfUseSpannable
        // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it the span
        // does not respond.
        tvContactUs?.movementMethod = LinkMovementMethod.getInstance()
        // **** END OF CONTACT SUPPORT UNDERLINE & CLICKABLE ****
        return rootView
    }

    /**
     * Passes rootView's context, which is null before onCreateView runs.
     */
    fun loadURL(url: String?, title: String) {

            Utils.launchUrl(rootView?.context, url, title, "ErrorBottomSheetDialog")
    }

    /**
     * The two Firebase lookups are nested, one inside the other's completion listener, so the
     * email starts only after both finish. A failed lookup keeps "NOT FOUND" for that ID rather
     * than stopping the email.
     */
    private fun sendFeedback() {

        // fetch the App Id, and once we have that, fetch the Installation ID from Firebase Installations API and then kick off the email intent
        var sAppId: String? = "NOT FOUND"
        FirebaseAnalytics.getInstance(MFApp.getContext()).appInstanceId.addOnCompleteListener { appIdTask ->
            if (appIdTask.isSuccessful) {
                sAppId = appIdTask.result
            }

            // fetch the Firebase Installation ID to be pre-filled in the feedback body
            var sFID: String? = "NOT FOUND"
            FirebaseInstallations.getInstance().getId().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    sFID = task.result
                }

                // kick off the email intent with the help of App Id & Firebase Installation ID
                Utils.sendEmail(
                    rootView?.context,
                    sAppId,
                    sFID,
                    REQ_CODE_SEND_FEEDBACK,
                    TAG, activity, true
                )
            }
        }

    }

    /**
     * Hides a progress view if the layout has one. It then shows a toast only when the user
     * returned RESULT_OK for either email request code. The host activity must be an
     * MFFragmentActivity for the cast to succeed.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        rootView?.findViewById<View>(android.R.id.progress)?.visibility = View.GONE

        // check that the user has successfully sent the email
        if (resultCode == Activity.RESULT_OK &&
            (requestCode == REQ_CODE_SEND_FEEDBACK || requestCode == REQ_CODE_SEND_REQUEST_SUPPORT)
        ) {
            (activity as MFFragmentActivity).showToast("Successfully sent the email.")
        }
    }

    /**
     * Callbacks for the Quit and Retry buttons, implemented by the constructor argument, the
     * parent fragment or the host context.
     */
    interface OnRetryQuitListener {
        fun onQuit()
        fun onRetry()
    }



}
