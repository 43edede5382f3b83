/*
 * Runs the controller's upload of cached capture files on the shared executor, when a detect run
 * schedules it.
 */
package com.altavio.lightidlib.camera;

class CacheDetectUploadTask implements Runnable {
    final CacheDetectRunnable cacheDetectRunnable;

    CacheDetectUploadTask(CacheDetectRunnable cacheDetectRunnable) {
        this.cacheDetectRunnable = cacheDetectRunnable;
    }

    @Override
    public void run() {
        cacheDetectRunnable.controller.uploadImages();
    }
}
