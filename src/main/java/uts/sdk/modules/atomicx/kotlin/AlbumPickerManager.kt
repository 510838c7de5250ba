package uts.sdk.modules.atomicx.kotlin

/**
 * Log prefix; the trailing space separates it from the message.
 */
private const val TAG = "UTS-AlbumPickerManager: "
