/*
 * Callback for finished uploads that passes the result, either as a list or as a map, together
 * with the list of paths that were uploaded.
 */
package com.h916904335.mvh.interf;

import java.util.List;
import java.util.Map;

public interface UploadListener {
    void onUploadComplete(List<String> result, List<String> pathList);
    void onUploadComplete(Map<String,String> result, List<String> pathList);
}
