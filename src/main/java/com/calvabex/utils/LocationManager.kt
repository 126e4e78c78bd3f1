/*
 * Fetches the device's last known location for Java callers as a CompletableFuture. One
 * FusedLocationProviderClient is built on first use from the application context and reused by
 * later calls. fetchLocationAsync checks location permissions, then awaits the client's
 * lastLocation task in a coroutine and turns any exception into a null result.
 */
package com.calvabex.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future
import kotlinx.coroutines.tasks.await

object LocationManager {

    private var fusedClient: FusedLocationProviderClient? = null

    /**
     * The second null test inside the lock keeps two racing threads from each building their own
     * client.
     */
    private fun getClient(context: Context): FusedLocationProviderClient {
        return fusedClient ?: synchronized(this) {
            fusedClient ?: LocationServices
                .getFusedLocationProviderClient(context.applicationContext)
                .also { fusedClient = it }
        }
    }

    /**
     * Java-friendly wrapper using CompletableFuture
     */
    @JvmStatic
    fun fetchLocationAsync(context: Context): CompletableFuture<Location?> {
        // Permission check
        val fine =
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

        val coarse =
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

        // Either fine or coarse permission is enough; with neither, the future completes at once
        // with null and the client is never created.
        if (!fine && !coarse) {
            return CompletableFuture.completedFuture(null)
        }

        val client = getClient(context)

        return GlobalScope.future {
            try {
                client.lastLocation.await()
            } catch (e: Exception) {
                null
            }
        }
    }
}
