package org.obdarex.radiosky.data.db.entity

/**
 * Room stores these by name and DAO queries hard-code them, so renaming breaks them.
 */
enum class UploadStatus {
    PENDING,     // Waiting for upload
    UPLOADING,   // Currently uploading
    COMPLETED,   // Successfully uploaded
    FAILED       // Upload failed
}
