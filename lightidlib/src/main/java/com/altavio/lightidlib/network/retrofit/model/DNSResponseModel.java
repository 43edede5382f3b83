/*
 * Wraps one nested result object that holds two strings. Callers reach them through getResData,
 * which returns null until setResData runs.
 */
package com.altavio.lightidlib.network.retrofit.model;

public class DNSResponseModel {

     private ResDataEntity resData;

     public void setResData(ResDataEntity resData) {
          this.resData = resData;
     }

     public ResDataEntity getResData() {
          return resData;
     }

     /**
      * This is a non-static inner class, so each instance is tied to an enclosing DNSResponseModel
      * and needs one in order to be created.
      */
     public class ResDataEntity {

          private String serverDesc;
          private String activeServer;

          public void setServerDesc(String serverDesc) {
               this.serverDesc = serverDesc;
          }

          public void setActiveServer(String activeServer) {
               this.activeServer = activeServer;
          }

          public String getServerDesc() {
               return serverDesc;
          }

          public String getActiveServer() {
               return activeServer;
          }
     }
}
