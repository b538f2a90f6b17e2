/*
 * Shows a notification dialog with a title and message taken from its arguments, and reports the
 * user's choice back to the host activity. newInstance stores the bundle as arguments, show adds
 * the fragment through a transaction, onAttach takes the host as the NotificationListener, and
 * onViewCreated reads the arguments, fills the views and binds the buttons. A click writes an
 * action code into that same arguments bundle, passes it to onInteraction and then dismisses. The
 * host must implement NotificationListener, or onAttach throws.
 */
package com.alrebex.hiopennet.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.alrebex.hiopennet.R
import com.alrebex.hiopennet.util.Constants.ActionKeys
import com.alrebex.hiopennet.util.Constants.BundleKeys
import com.alrebex.hiopennet.util.Constants.ExtraKeys

/**
 * Notification dialog.
 */
class NotificationDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Register for onNotificationDialogFragmentInteraction events.
     */
    interface NotificationListener {

        /**
         * on interaction.
         *
         * @param bundle bundle
         */
        fun onInteraction(bundle: Bundle)
    }

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is null before attach and
     * after onDetach.
     */
    private var listener: NotificationListener? = null
    /**
     * Copied from the arguments in readArguments; type decides which buttons populateViews leaves
     * visible.
     */
    private var title: String? = null
    private var message: String? = null
    private var type: String? = null
    private var attachedContext: Context? = null

    /**
     * Show.
     *
     * @param supportFragmentManager fragment manager
     * @param tag tag
     */
    override fun show(supportFragmentManager: FragmentManager, tag: String?) {
        // commitAllowingStateLoss lets the add go through even after the host has saved its state;
        // an IllegalStateException is swallowed, so the dialog is simply not shown.
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {

        }

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
        if (context is NotificationListener) {
            listener = context as NotificationListener
        } else {
            throw RuntimeException(activity.toString() + "must implement OnNotificationDialogFragmentInteractionListener")
        }

    }

    override fun onDetach() {
        super.onDetach()
        attachedContext = null
        listener = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both dialog and window may be null, hence the safe calls; the window spans the full
        // width, its height wraps the content, and touches outside do not dismiss it.
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCanceledOnTouchOutside(false)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Android requires window features to be requested before content is added, so this comes
        // before the layout is inflated.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_notification, container, false)
    }

    /**
     * readArguments must run before populateViews, which reads the fields it fills.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        populateViews()
        bindClickListeners()
    }

    /**
     * Listeners are bound even to buttons that populateViews hid; all four route to onClick.
     */
    private fun bindClickListeners() {

        (view?.findViewById<TextView>(R.id.btnPositive))?.setOnClickListener(this)
        (view?.findViewById<TextView>(R.id.btnNegative))?.setOnClickListener(this)
        (view?.findViewById<LinearLayout>(R.id.btnClose))?.setOnClickListener(this)
        (view?.findViewById<TextView>(R.id.btnCloseNotification))?.setOnClickListener(this)
    }

    private fun readArguments() {
        val arguments = arguments

        // With no arguments the fields stay null, so both texts end up empty and a null type takes
        // the close-only branch.
        arguments?.let {
            title = it.getString(BundleKeys.TITLE)
            message = it.getString(BundleKeys.MESSAGE)
            type = it.getString(ExtraKeys.DIALOG_TYPE)

        }
    }

    /**
     * Example: type "1" leaves the layout's buttons as inflated; "2" or null shows
     * btnCloseNotification and hides btnPositive and btnNegative.
     */
    private fun populateViews() {
        view?.findViewById<TextView>(R.id.txtTitle)
            ?.text = title
        view?.findViewById<TextView>(R.id.txtContent)
            ?.text = message

        // any type other than "1" only offers a close button
        if (type != "1") {
            view?.findViewById<TextView>(R.id.btnCloseNotification)
                ?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.btnPositive)
                ?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.btnNegative)
                ?.visibility = View.GONE


        }
    }

    /**
     * The code is written into the arguments bundle itself, so the listener gets the original
     * extras plus ACTION; if arguments is null no callback fires, but the dialog still dismisses.
     */
    override fun onClick(v: View) {

        when (v.id) {
            R.id.btnNegative, R.id.btnClose, R.id.btnCloseNotification->{
                // 57: notification declined or closed
                arguments?.putInt(
                    ActionKeys.ACTION,
                    57
                )
                arguments?.let { listener?.onInteraction(it) }
                dismiss()
            }
            R.id.btnPositive -> {
                // 56: notification accepted
                arguments?.putInt(
                    ActionKeys.ACTION,
                    56
                )
                arguments?.let { listener?.onInteraction(it) }
                dismiss()
            }
        }
    }

    companion object Factory {
        /**
         * The bundle given here becomes the arguments and is the same bundle later handed to
         * onInteraction.
         */
        fun newInstance(bundle: Bundle): DialogFragment {
            val fragment = NotificationDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
