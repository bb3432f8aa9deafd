/*
 * Immutable update record holding version code and name, APK URL, a required flag and notes.
 */
package net.pellafen.redlessplay

data class AppUpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val apkUrl: String,
    val required: Boolean,
    val notes: String,
)
