package rs.lib.mp.billing

import android.app.Activity

/** A billing context on Android: the activity that shows the store's dialogs, if any. */
open class BillingActivity(val activity: Activity?) : BillingContext
