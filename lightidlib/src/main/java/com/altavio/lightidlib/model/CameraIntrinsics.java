/*
 * Four ints set together by the constructor and public, so they can be changed later.
 */
package com.altavio.lightidlib.model;

/**
 * Camera intrinsics in pixels: focal lengths fx, fy and principal point cx, cy. Kept in
 * preferences as JSON and handed to the native detection.
 */
public class CameraIntrinsics {
    public int fx;
    public int fy;
    public int cx;
    public int cy;

    public CameraIntrinsics(int fx, int fy, int cx, int cy) {
        this.fx = fx;
        this.fy = fy;
        this.cx = cx;
        this.cy = cy;
    }

    @Override
    public String toString() {
        // For example (1000, 1001, 640, 360) gives "CameraIntrinsics{fx=1000, fy=1001, cx=640,
        // cy=360}".
        return "CameraIntrinsics{fx=" + fx + ", fy=" + fy + ", cx=" + cx + ", cy=" + cy + '}';
    }
}
