/*
 * Downloads one URL to a file in an "openet" folder on external storage while a spinner is shown,
 * then toasts the outcome. The constructor builds the dialog and looks up both messages only when
 * an activity is given. onPreExecute shows the spinner, doInBackground copies the stream and
 * returns the message text as its result, and onPostExecute dismisses the spinner and shows that
 * text.
 */
package com.alrebex.hiopennet.util

import android.app.Activity
import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import android.widget.Toast

import com.alrebex.hiopennet.R

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

/**
 * File download task.
 */
class FileDownloadTask(private val activity: Activity?, private val filename: String) : AsyncTask<String, String, String>() {
    private var progressDialog: ProgressDialog? = null
    private var savedDirectory: String = ""
    private var noConnectionMessage: String? = ""
    private var successMessage: String? = ""


    init {

        // With a null activity there is no dialog and both messages stay empty, so no toast
        // appears.
        if(activity is Activity) {
            progressDialog = ProgressDialog(activity)
            noConnectionMessage = activity?.getString(R.string.snack_bar_message_no_connection)
            successMessage = activity?.getString(R.string.download_success)
        }
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)

        progressDialog?.setCancelable(false)

    }

    override fun onPreExecute() {
        super.onPreExecute()
        progressDialog?.show()
    }

    override fun doInBackground(vararg fileUrl: String?): String {
        try {

            // Only the first URL passed to execute is used; the connection gets a 10-second
            // connect timeout.
            val url = URL(fileUrl[0])
            val urlConnection = url.openConnection()
            urlConnection.connectTimeout= 10000
            urlConnection.connect()

            val lengthOfFile = urlConnection.contentLength

            val input = BufferedInputStream(url.openStream(), 8192)
            val timestamp = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(Date())

            // Files go to an "openet/" folder in the app's own external storage, which needs no
            // permission, and an existing file with the same name is overwritten.
            savedDirectory=(activity?.getExternalFilesDir(null) ?: Environment.getExternalStorageDirectory())
                .toString()+ File.separator+"openet/"
            // savedDirectory already ends in a separator, so filename is appended directly; mkdirs
            // also creates any missing parent folders.
            val dir = File(savedDirectory)
            if(!dir.exists())
                dir.mkdirs()
            val output = FileOutputStream(savedDirectory +filename)

            // Both streams are closed however the copy ends.
            input.use { output.use {
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                val data = ByteArray(4096)
                var count = input.read(data)
                while (count != -1) {
                    output.write(data, 0, count)
                    count = input.read(data)

                }
                output.flush()
                output.close()
                input.close()
            } }
            // Any exception, whether a bad URL, a timeout or a write error, is logged and yields
            // the no-connection message.
            return successMessage?:""
        } catch (e: Exception) {
            Log.e("Error: ", e.message ?: "")
            return noConnectionMessage?:""
        }

    }

    override fun onProgressUpdate(vararg values: String?) {
        progressDialog?.progress = Integer.parseInt(values[0])
    }

    override fun onPostExecute(message: String?) {

        super.onPostExecute(message)
        progressDialog?.dismiss()
        // A blank message, as when there is no activity, shows no toast.
        if (!message.isNullOrBlank()) {
              activity?.let {
                  Toast.makeText(it, message, Toast.LENGTH_LONG).show()
        } }
    }
}
