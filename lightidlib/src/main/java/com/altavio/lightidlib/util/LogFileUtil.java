/*
 * Stores lists of objects as JSON in a plain file, one array per line. appendList adds one line
 * per call, and readList parses each line with Gson and joins the results. Two calls writing [a]
 * and then [b, c] read back as [a, b, c].
 */
package com.altavio.lightidlib.util;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogFileUtil {

    /**
     * 根据路径保存List
     * @param filePath cache路径
     * @param data 待缓存数据
     * @return 返回保存缓存的结果
     */

    public static <T> boolean appendList(File filePath, @NonNull List<T> data){
        try {
            // Copies the caller's list before serialising, so later changes to data do not alter
            // what is written.
            CopyOnWriteArrayList<T> cacheData = new CopyOnWriteArrayList<>(data);

            File file = filePath;
            if (!file.exists()){
                boolean result = file.createNewFile();
                if(!result){
                    Logger.logError("file:" + file.getPath() + " create failed..");
                    return false;
                }
            }

            // Opened in append mode. The newline written after each array lets readList treat
            // every line as one list.
            try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true))) {

                Gson gson = new GsonBuilder().create();
                String listJson = gson.toJson(cacheData);

                bufferedWriter.write(listJson);
                bufferedWriter.flush();
                bufferedWriter.newLine();
            }

            return true;
        } catch (IOException e) {
            Logger.printException(e);
        }
        return false;
    }

    /**
     * Returns null when the file is missing. Any failure while reading or parsing is logged and
     * ends the loop, returning the items gathered from earlier lines.
     */
    public static <T> List<T> readList(File filePath, Class<T> type) {
        List<T> data = new ArrayList();

        File file = filePath;
        if(!file.exists()){
            Logger.logError("readCsv path:" + file.getName() + " not exists...");
            return null;
        }

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {

            String line = "";
            Gson gson = new GsonBuilder().create();
            while ((line = bufferedReader.readLine()) != null) {
                // TypeToken.getParameterized builds List<type> at runtime, so Gson creates
                // instances of type rather than generic maps.
                List<T> list = gson.fromJson(line, TypeToken.getParameterized(List.class, type).getType());
                data.addAll(list);
            }

            return data;
        } catch (Exception e) {
            Logger.logError("Exception:" + e.getMessage());
            Logger.printException(e);
        }
        return data;
    }
}
