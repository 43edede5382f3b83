/*
 * Composes a fixed chain of 4x4 column-major matrices into a yaw-and-translation transform and
 * applies it to model matrices, with all state held in one shared instance. quicoRTToMat fills MRT
 * from an axis-angle rotation and a translation, and setMC0 supplies MC0. altavioToARworld
 * multiplies MC0·MRX·MRT·MRX, keeps only the yaw and the translation, and stores that result.
 * ARworldToAltavio later inverts the stored result, so altavioToARworld must run before it.
 */
package com.altavio.lightidlib.third;

import android.opengl.Matrix;

public class WHAltavioToARworld {
    private static final String TAG = "WHAltavioToARworld";

    private static WHAltavioToARworld instance;

    /**
     * All four are 4x4 column-major arrays in the layout android.opengl.Matrix uses. The setters
     * store the caller's array itself, and the getters return the live array, so writing to a
     * returned array changes this instance's state.
     */
    private float[] MC0,MRT,MRX,Altavio2ARcoreRT;

    private WHAltavioToARworld(){


        MC0 = new float[16];
        MRX = new float[16];
        Altavio2ARcoreRT    = new float[16];
        MRT = new float[16];
        // MRX is a 180° rotation about X, which negates Y and Z. altavioToARworld applies it on
        // both sides of MRT.
        Matrix.setRotateM(MRX, 0, 180, 1, 0, 0);
    }

    public static synchronized WHAltavioToARworld getInstance(){
        if (instance == null){
            instance = new WHAltavioToARworld();
        }
        return instance;
    }


    public float[] getMC0() {
        return MC0;
    }

    public float[] getMRX() {
        return MRX;
    }

    public void setMRX(float[] MRX) {
        this.MRX = MRX;
    }

    public float[] getMRT() {
        return MRT;
    }

    public void setMRT(float[] MRT) {
        this.MRT = MRT;
    }



    public float[] getCorrectY(float[] mvpMatrix1){
        //修正偏航角即 rotate y
        double yaw = 0;
        // For a pure Y rotation by a, elements 0 and 10 are both cos a, and 8 minus 2 is 2 sin a,
        // so atan(isoEP/t) equals π/2 - a. For example, a = 30° gives isoEP 1.732 and t 1, so atan
        // is 60° and yaw is 30°.
        float isoEP =mvpMatrix1[0]+mvpMatrix1[10];
        float t =mvpMatrix1[8]-mvpMatrix1[2];

        // When t is zero, yaw stays 0 instead of dividing by zero.
        if(t !=0){
            yaw = Math.PI/2-Math.atan(isoEP/t);
        }
        // atan leaves yaw in (0, π), and this fold maps it into [-π/2, π/2). Because only the
        // ratio is used, 120° cannot be told from -60° and comes out as -60°.
        if (yaw >= Math.PI/2){
            yaw = yaw-Math.PI;
        }


        float[] mvpMatrix = new float[16];
        // Rebuilds a pure Y rotation in column-major order, which drops any pitch or roll in the
        // input.
        mvpMatrix[0] = (float) Math.cos(yaw);    mvpMatrix[1] = 0;mvpMatrix[2] = (float) -Math.sin(yaw); mvpMatrix[3] = 0;
        mvpMatrix[4] = 0;                                       mvpMatrix[5] = 1; mvpMatrix[6] = 0;                     mvpMatrix[7] = 0;
        mvpMatrix[8] = (float) Math.sin(yaw);                    mvpMatrix[9] = 0;  mvpMatrix[10] = (float) Math.cos(yaw);mvpMatrix[11] = 0;
        // translation is copied unchanged
        mvpMatrix[12] = mvpMatrix1[12];                         mvpMatrix[13] = mvpMatrix1[13];                         mvpMatrix[14] = mvpMatrix1[14];                         mvpMatrix[15] = mvpMatrix1[15];
        return mvpMatrix;
    }

    // axis-angle rotation vector to a row-major 3x3 rotation matrix (Rodrigues)
    public double[] rotation2Matrix(double x, double y, double z){
        // The vector's length is the angle in radians, and its direction is the axis.
        double angle = Math.sqrt(x*x+y*y+z*z);
        double cosA = Math.cos(angle);
        double sinA = Math.sin(angle);
        // A zero vector has no axis; it is the identity rotation.
        double xc = angle == 0 ? 0 : x / angle;
        double yc = angle == 0 ? 0 : y / angle;
        double zc = angle == 0 ? 0 : z / angle;
        double oneMInusCOS = 1 - cosA;
        double [] result = new double[9];
        result [0] = cosA+oneMInusCOS*xc*xc;
        result [1] = oneMInusCOS*xc*yc+sinA*(-zc);
        result [2] = oneMInusCOS*xc*zc+sinA*yc;
        result [3] = oneMInusCOS*yc*xc+sinA*zc;
        result [4] = cosA+oneMInusCOS*yc*yc;
        result [5] = oneMInusCOS*yc*zc+sinA*(-xc);
        result [6] = oneMInusCOS*zc*xc+sinA*(-yc);
        result [7] = oneMInusCOS*zc*yc+sinA*xc;
        result [8] = cosA+oneMInusCOS*zc*zc;
        return result;
    }

    public void setMC0(float[] MC0) {
        this.MC0 = MC0;
    }

    public void quicoRTToMat(float x,float y, float z, float tx, float ty, float tz){

        double[] matrix1 =rotation2Matrix(x,y,z);
        // Translation is divided by 1000, so tx 1500 becomes 1.5 in the last column.
        double[][] matrix = new double[][]{{matrix1[0],matrix1[1],matrix1[2],tx/1000},
                {matrix1[3],matrix1[4],matrix1[5],ty/1000},
                {matrix1[6],matrix1[7],matrix1[8],tz/1000},
                {0,0,0,1}};
        // The row-major 4x4 is transposed into the column-major array that multiplyMM expects.
        MRT = trans2SceneFormMatrix(matrix);
    }

    // row-major 4x4 to column-major float array
    public float[] trans2SceneFormMatrix(double[][] matrix1){
        float[] out_matrix =  new float[16];
        out_matrix[0] = (float) matrix1[0][0];out_matrix[1] = (float) matrix1[1][0];out_matrix[2] = (float) matrix1[2][0];out_matrix[3] = (float) matrix1[3][0];
        out_matrix[4] = (float) matrix1[0][1];out_matrix[5] = (float) matrix1[1][1];out_matrix[6] = (float) matrix1[2][1];out_matrix[7] = (float) matrix1[3][1];
        out_matrix[8] = (float) matrix1[0][2];out_matrix[9] = (float) matrix1[1][2];out_matrix[10] = (float) matrix1[2][2];out_matrix[11] = (float) matrix1[3][2];
        out_matrix[12] = (float) matrix1[0][3];out_matrix[13] = (float) matrix1[1][3];out_matrix[14] = (float) matrix1[2][3];out_matrix[15] = (float) matrix1[3][3];

        return out_matrix;
    }

    public float[] ARworldToAltavio(float[] intMatrix){
        float[] arworldInAltavio = new float[16];
        float[] invertAltavioARcore = new float[16];
        // This uses Altavio2ARcoreRT from the latest altavioToARworld call. Before any such call,
        // that array is still all zeros.
        Matrix.invertM(invertAltavioARcore,0,Altavio2ARcoreRT,0);
        Matrix.multiplyMM(arworldInAltavio,0,invertAltavioARcore,0,intMatrix,0);
        return arworldInAltavio;
    }

    public float[] altavioToARworld(float[] intModelMatrix){
        float[]  MC0MRX = new float[16];
        float[] MC0MRXMRT = new float[16];
        float[] MC0MRXMRTMRX = new float[16];
        float[] intMvpMatrix = new float[16];
        // The products build MC0·MRX·MRT·MRX, with the factor on the right applied to a vector
        // first.
        Matrix.multiplyMM(MC0MRX,0,MC0,0,MRX,0);
        Matrix.multiplyMM(MC0MRXMRT,0,MC0MRX,0,MRT,0);
        Matrix.multiplyMM(MC0MRXMRTMRX,0,MC0MRXMRT,0,MRX,0);

        // Keeps the yaw-only transform so ARworldToAltavio can invert it. ARworldToAltavio reflects
        // only the latest call here.
        Altavio2ARcoreRT = getCorrectY(MC0MRXMRTMRX);
        Matrix.multiplyMM(intMvpMatrix,0,getCorrectY(MC0MRXMRTMRX),0,intModelMatrix,0);

        return intMvpMatrix;
    }


}
