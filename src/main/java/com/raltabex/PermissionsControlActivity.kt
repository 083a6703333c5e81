/*
 * Asks for Android runtime permissions or opens the location settings screen, depending on the
 * launching intent's extras, and reports the outcome back through a ResultReceiver passed in that
 * intent. onCreate stores the receiver in a field that both result callbacks later read. It then
 * either calls requestPermissions, replies at once when everything is already granted, or launches
 * the settings screen. Every reply goes through that receiver and ends with finish(), so the
 * activity shows no screen of its own.
 */
package com.raltabex

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.ResultReceiver
import android.provider.Settings
import android.view.Window
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.Arrays

class PermissionsControlActivity : AppCompatActivity() {

    private var resultReceiver: ResultReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        intent?.apply {
            // If the extra is absent the receiver stays null and every later send is skipped, so
            // the caller gets no reply.
            resultReceiver = getParcelableExtra("RESULT_RECEIVER") as ResultReceiver?
            if (hasExtra("PERMISSIONS_ARRAY")) {
                val permissionsRequested: Array<String> =
                    getStringArrayExtra("PERMISSIONS_ARRAY")!!
                val requestCode = getIntExtra("REQUEST_CODE", 0)

                // If even one permission is missing, the whole array is requested again, including
                // ones already granted.
                if (!hasPermissions(permissionsRequested)) {
                    ActivityCompat.requestPermissions(
                        this@PermissionsControlActivity,
                        permissionsRequested, requestCode
                    )
                } else {
                    // When everything is already granted, the grant array holds one granted entry
                    // per requested permission.
                    onComplete(requestCode, permissionsRequested, IntArray(permissionsRequested.size) { PackageManager.PERMISSION_GRANTED })
                }
            } else {
                // Without a permission list the activity is used only for the location settings
                // screen.
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startForResult.launch(intent)
            }
        } ?: run {
            // This runs only when getIntent() returns null, because apply returns the intent
            // itself.
            finish()
        }
    }

    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * which the Activity Result API requires.
     */
    val startForResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val bundle = Bundle()
            bundle.putInt("GPS_STATUS", result.resultCode);
            // The settings screen's result code is sent with code 0, not a request code.
            resultReceiver?.send(0, bundle)
            finish()
        }

    /**
     * Returns false if any permission is not granted; the loop keeps going past the first failure.
     */
    private fun hasPermissions(permissionsArray: Array<String>): Boolean {
        var isGranted = true
        for (permission in permissionsArray) {
            if (ContextCompat.checkSelfPermission(
                    this@PermissionsControlActivity,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            )
                isGranted = false
        }
        return isGranted
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result array, as when the request is interrupted, counts as not granted.
        val allPermissionsGranted =
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        var shouldShowDeniedRetry = false
        if (!allPermissionsGranted) {
            for (permission in permissions) {
                // A permission that is still denied and gets no rationale from the system is taken
                // as one that can no longer be requested.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && ActivityCompat.checkSelfPermission(
                        this@PermissionsControlActivity,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                )
                    shouldShowDeniedRetry = true
            }
        }

        // Example: two permissions, one denied but still showing a rationale, leave the flag
        // false, so the raw results are passed on.
        if (allPermissionsGranted || !shouldShowDeniedRetry) {
            onComplete(requestCode, permissions, grantResults)
        } else {
            // Every entry becomes -2, including granted ones: [granted, blocked] is reported as
            // [-2, -2].
            val newGrantResults = IntArray(permissions.size)
            // -2 marks permissions that were denied and can no longer be asked for
            Arrays.fill(newGrantResults, -2)
            val newPermissions = permissions
            onComplete(requestCode, newPermissions, newGrantResults)
        }
    }

    private fun onComplete(
        requestCode: Int,
        permissionsArray: Array<String>,
        grantResults: IntArray
    ) {
        val bundle = Bundle()
        bundle.putStringArray("PERMISSIONS_ARRAY", permissionsArray)
        bundle.putIntArray("GRANT_RESULT", grantResults)
        bundle.putInt("REQUEST_CODE", requestCode)
        // The request code doubles as the receiver's result code and is also stored in the bundle.
        resultReceiver?.send(requestCode, bundle)
        finish()
    }

}
