/*
 * Provides two helpers: getLoadData turns a JSON reply into a LoadData, and DownLoadData copies an
 * HTTP response body into a file under external storage, reporting success as 0 and failure as 1.
 */
package com.belvotia.biz;

import android.os.Environment;

import com.belvotia.bean.LoadData;
import com.belvotia.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilBiz {

	/**
	 * Reads the fields from the nested "data" object and URL-decodes the three string ones. A
	 * malformed string or any missing key throws JSONException, which yields null rather than a
	 * partly filled LoadData.
	 */
	public LoadData getLoadData(String Json) {

		LoadData data_ = null;
		try {
			JSONObject jsonObject = new JSONObject(Json);
			JSONObject data = jsonObject.getJSONObject("data");
			data_ = new LoadData();
			data_.setGame_id(data.getInt("game_id"));
			data_.setIsUpdate(data.getInt("updated"));
			data_.setScreen(URLDecoder.decode(data.getString("screen")));
			data_.setPath(URLDecoder.decode(data.getString("path")));
			data_.setCreate_time(data.getInt("create_time"));
			data_.setVersion(URLDecoder.decode(data.getString("version")));
		} catch (JSONException e) {
			return null;
		}

		return data_;
	}

	public int DownLoadData(String urlStr, String fileName) {
        OutputStream output=null;  
        InputStream input=null;  
        HttpURLConnection conn=null;  
        // 0 only once the whole file was read, written and closed, 1 otherwise
        int result = 1;  
        try {  
            URL url=new URL(urlStr);  
            conn=(HttpURLConnection)url.openConnection();  
              
            // 取得InputStream，并将流中的信息写入SDCard  
            String SDCard = Environment.getExternalStorageDirectory()+"";  
            String pathName = SDCard + "/" + Constants.DirName +"/" + fileName;  //文件存储路径  
  
            File file =null;
            
            String filedir = SDCard + "/" + Constants.DirName ;  
            File dirfile = new File(filedir);  
            
            // mkdir creates only the Constants.DirName level, so the external storage root it sits
            // in must already exist.
            if(!dirfile.exists()){  
                dirfile.mkdir();  
            }  
            
              file = new File(pathName);  
            
            // Any earlier file of the same name is removed and a fresh empty one is created before
            // the copy begins.
            if (file.exists()) {  
            	file.delete();  
            }  
            file.createNewFile();  
            
            input = conn.getInputStream();
            output = new FileOutputStream(file);  
            byte[] buffer = new byte[1024];  
            int len;  
            // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream; for
            // example, a 2500-byte body needs at least three reads, such as 1024, 1024 and 452.
            while ((len = input.read(buffer)) != -1) {  
                output.write(buffer, 0, len);  
            }  
            output.flush();  
            result = 0;  
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally{  
            // A failed close of the output can mean buffered bytes never reached the file, so it
            // turns a reported success back into 1. Failures while closing the input are ignored
            // because the data was already written.
            if (output != null) {  
                try {  
                    output.close();  
                } catch (IOException e) {  
                    result = 1;  
                }  
            }  
            if (input != null) {  
                try {  
                    input.close();  
                } catch (IOException e) {  
                }  
            }  
            // Disconnecting releases the connection whether or not the copy succeeded.
            if (conn != null) {  
                conn.disconnect();  
            }  
        }  
        return result;  
	}

}
