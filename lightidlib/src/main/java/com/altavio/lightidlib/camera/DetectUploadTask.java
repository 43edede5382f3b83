/*
 * Runs the controller's cached-capture upload on the shared executor when a DetectRunnable
 * schedules it.
 */
package com.altavio.lightidlib.camera;

class DetectUploadTask implements Runnable {
    final DetectRunnable detectRunnable;

    DetectUploadTask(DetectRunnable detectRunnable) {
        this.detectRunnable = detectRunnable;
    }

    @Override
    public void run() {
        detectRunnable.controller.uploadImages();
    }
}
