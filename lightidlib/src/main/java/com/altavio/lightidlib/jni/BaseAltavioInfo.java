/*
 * Mutable record for one detection result, returned in lists by JniUtil's native detect calls:
 * image position and size, the altavio value, confidence, frame and ROI geometry, and pose data.
 * setReversePosition is the one method that derives state: it stores the coordinate info, copies
 * its world position into the public x, y, z, pose and area-confidence fields, and sets the status
 * to READY. The translation and rotation getters read through that stored coordinate info and
 * return null until it is set. Every other accessor only reads or writes its own field.
 */
package com.altavio.lightidlib.jni;

import com.altavio.lightidlib.engine.QCMCoordinateInfo;
import com.altavio.lightidlib.engine.QCMCoordinateInfos;
import com.altavio.lightidlib.engine.QCMCorrectArray;
import com.altavio.lightidlib.engine.QCMEulerAngInfos;
import com.altavio.lightidlib.engine.QCMRelativeCoordinates;
import com.altavio.lightidlib.engine.QCMVector3;
import com.altavio.lightidlib.engine.AltavioStatus;

import java.util.ArrayList;

public class BaseAltavioInfo {

    /**
     * Only readable through the deprecated getQcmPosX and getQcmPosY, while their setters are not
     * deprecated.
     */
    private float qcmPosX;
    private float qcmPosY;
    /**
     * Width and Height have plain accessors with no range check and stay 0 until set.
     */
    private int Width;
    private int Height;
    /**
     * JniUtil.detectAltavio logs this value as the id of the first result in a list.
     */
    private long altavio;
    private float confidence;
    private int backgroundWidth;
    private int backgroundHeight;
    private int[] buf;
    /**
     * innerIndex and altaVioStructIndex start at -1 and stay so until their setters run; no setter
     * checks the range.
     */
    private int innerIndex = -1;
    /**
     * Null until setCoordinateInfoList runs; the getter hands back the stored list itself, so
     * edits made through it change this object's list.
     */
    private ArrayList<QCMCoordinateInfo> coordinateInfoList;
    // 旋转向量Components，平移向量Components,空间位置x,y,z以及空间姿态Status,定位Confidence

    private QCMCoordinateInfo reversePosition;
    private boolean altaVioValid = false;
    private int altaVioStructIndex = -1;
    /**
     * timeDetection, timeNetworkDecode and isDetected are public and have no accessors; this class
     * never assigns them, so they stay 0 and false unless written directly.
     */
    public long timeDetection;
    public long timeNetworkDecode;
    public boolean isDetected;
    /**
     * x, y, z and isPoseStatus are overwritten by setReversePosition from the world position;
     * being public they can also be written directly, and setPoseStatus writes the same
     * isPoseStatus field, so whichever write runs last wins.
     */
    public float x;
    public float y;
    public float z;
    public boolean isPoseStatus;
    /**
     * Also overwritten by setReversePosition from confidenceLevel, so a value given to
     * setPositioningAreaConfidence lasts only until the next setReversePosition.
     */
    private float positioningAreaConfidence;
    /**
     * Settable only from this package or a subclass, because its setter is protected.
     */
    private boolean isPositioningAreaValid;

    private float roiX;
    private float roiY;
    private int roiWidth;
    private int roiHeight;


    /**
     * coordinate and eulerAngInfos have public setters but private getters, and distance and
     * correctArray have only private accessors, so outside code cannot read any of these four
     * except distance, which toString prints.
     */
    private float distance;
    private QCMCoordinateInfos coordinate;
    private QCMCorrectArray correctArray;
    private QCMEulerAngInfos eulerAngInfos;
    /**
     * Stays NOT_DETECTED until setReversePosition or setAltavioStatus changes it.
     */
    private AltavioStatus altavioStatus = AltavioStatus.NOT_DETECTED;

    /**
     * Private, so code outside this class cannot create instances with new.
     */
    private BaseAltavioInfo() {
    }

    private float getDistance() {
        return distance;
    }

    private void setDistance(float distance) {
        this.distance = distance;
    }

    private QCMCoordinateInfos getAltavioPosition() {
        return coordinate;
    }

    public void setAltavioPosition(QCMCoordinateInfos altavioPosition) {
        this.coordinate = altavioPosition;
    }

    private QCMCorrectArray getCorrectArray() {
        return correctArray;
    }

    private void setCorrectArray(QCMCorrectArray correctArray) {
        this.correctArray = correctArray;
    }

    private QCMEulerAngInfos getEulerAngInfos() {
        return eulerAngInfos;
    }

    public void setEulerAngInfos(QCMEulerAngInfos eulerAngInfos) {
        this.eulerAngInfos = eulerAngInfos;
    }

    public int getBackgroundWidth() {
        return backgroundWidth;
    }

    public int getBackgroundHeight() {
        return backgroundHeight;
    }

    public void setBackgroundWidth(int backgroundWidth) {
        this.backgroundWidth = backgroundWidth;
    }

    public void setBackgroundHeight(int backgroundHeight) {
        this.backgroundHeight = backgroundHeight;
    }


    public boolean getPoseStatus() {
        return isPoseStatus;
    }

    public void setPoseStatus(boolean poseStatus) {
        isPoseStatus = poseStatus;
    }

    @Deprecated
    public float getQcmPosX() {
        return qcmPosX;
    }

    @Deprecated
    public float getQcmPosY() {
        return qcmPosY;
    }

    public void setQcmPosX(float qcmPosX) {
        this.qcmPosX = qcmPosX;
    }

    public void setQcmPosY(float qcmPosY) {
        this.qcmPosY = qcmPosY;
    }

    public long getAltavio() {
        return altavio;
    }

    public void setAltavio(long altavio) {
        this.altavio = altavio;
    }

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public boolean isAltavioValid() {
        return altaVioValid;
    }

    public void setAltavioValid(boolean virtual_altavio) {
        this.altaVioValid = virtual_altavio;
    }


    public QCMCoordinateInfo getReversePosition() {
        return reversePosition;
    }

    /**
     * Example: a world position of (1.5, 0, 2) with pose_status true and confidenceLevel 0.8
     * leaves x=1.5, y=0, z=2, isPoseStatus true, positioningAreaConfidence 0.8 and status READY. A
     * null argument, or a null world position, throws NullPointerException after reversePosition
     * has already been replaced.
     */
    public void setReversePosition(QCMCoordinateInfo altavioCoordinates) {
        this.reversePosition = altavioCoordinates;
        QCMRelativeCoordinates relativeCoordinates = altavioCoordinates.getPositionInWorld();
        this.x = relativeCoordinates.x;
        this.y = relativeCoordinates.y;
        this.z = relativeCoordinates.z;
        this.isPoseStatus = relativeCoordinates.pose_status;
        this.positioningAreaConfidence = relativeCoordinates.confidenceLevel;
        // Set last, so an exception in the copies above leaves the previous status in place.
        setAltavioStatus(AltavioStatus.READY);
    }


    public boolean isPositioningAreaValid() {
        return isPositioningAreaValid;
    }

    protected void setPositioningAreaValid(boolean positioningAreaValid) {
        isPositioningAreaValid = positioningAreaValid;
    }

    public float getPositioningAreaConfidence() {
        return positioningAreaConfidence;
    }

    public void setPositioningAreaConfidence(float positioningAreaConfidence) {
        this.positioningAreaConfidence = positioningAreaConfidence;
    }


    public ArrayList<QCMCoordinateInfo> getCoordinateInfoList() {
        return coordinateInfoList;
    }

    public void setCoordinateInfoList(ArrayList<QCMCoordinateInfo> coordinateInfoList) {
        this.coordinateInfoList = coordinateInfoList;
    }

    /**
     * Returns the stored array itself, not a copy, and null until setBuf runs.
     */
    public int[] getBuf() {
        return buf;
    }

    public void setBuf(int[] buf) {
        this.buf = buf;
    }

    public int getInnerIndex() {
        return innerIndex;
    }

    /**
     * Protected, unlike setAltavioStructindex, which any caller can use.
     */
    protected void setInnerIndex(int innerIndex) {
        this.innerIndex = innerIndex;
    }

    public int getAltavioStructindex() {
        return altaVioStructIndex;
    }

    public void setAltavioStructindex(int altavioStructindex) {
        this.altaVioStructIndex = altavioStructindex;
    }

    /**
     * Prints sizes, position, altavio, distance and confidence only; ROI, pose, status and the two
     * indices are left out.
     */
    @Override
    public String toString() {
        return "BaseAltavioInfo{" +
                "qcmPosX=" + qcmPosX +
                ", qcmPosY=" + qcmPosY +
                ", Width=" + Width +
                ", Height=" + Height +
                ", altavio=" + altavio +
                ", distance=" + distance +
                ", confidence=" + confidence +
                ", backgroundWidth=" + backgroundWidth +
                ", backgroundHeight=" + backgroundHeight +
                '}';
    }


    /**
     * Null while no reverse position is set; otherwise whatever the stored coordinate info
     * returns.
     */
    public QCMVector3 getTranslationVector() {
        if (getReversePosition() != null) {
            return getReversePosition().getTranslationVector();
        }
        return null;
    }

    /**
     * Same null rule as getTranslationVector.
     */
    public QCMVector3 getRotationVector() {
        if (getReversePosition() != null) {
            return getReversePosition().getRotationVector();
        }
        return null;
    }


    /**
     * 获取目标在ROI图像中的坐标，x
     *
     * @return x
     */
    public float getRoiX() {
        return roiX;
    }

    public void setRoiX(float roiX) {
        this.roiX = roiX;
    }

    /**
     * 获取目标在ROI图像中的坐标，y
     *
     * @return y
     */
    public float getRoiY() {
        return roiY;
    }

    public void setRoiY(float roiY) {
        this.roiY = roiY;
    }


    public int getRoiHeight() {
        return roiHeight;
    }

    public void setRoiHeight(int roiHeight) {
        this.roiHeight = roiHeight;
    }

    public int getRoiWidth() {
        return roiWidth;
    }

    public void setRoiWidth(int roiWidth) {
        this.roiWidth = roiWidth;
    }

    public AltavioStatus getAltavioStatus() {
        return altavioStatus;
    }

    /**
     * Public, so callers can override the READY that setReversePosition sets or restore
     * NOT_DETECTED.
     */
    public void setAltavioStatus(AltavioStatus altavioStatus) {
        this.altavioStatus = altavioStatus;
    }
}
