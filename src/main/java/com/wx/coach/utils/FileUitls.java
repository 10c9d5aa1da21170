/*
 * Manages the app's files on external and internal storage: creates the cache folders, copies
 * bundled HTML assets to internal storage, decodes bitmaps with downsampling, and writes bitmaps
 * back as JPEG or PNG. init creates the folders that CASH_DIR points into. saveBitmap returns
 * false if that folder is missing, so init must run before images are cached. AsyncImageLoader
 * chains getNetWorkBitmap and saveBitmap to fill CASH_DIR.
 */
package com.wx.coach.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.wx.coach.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUitls {
	
	/**
	 * Read once when the class loads, so every path below is fixed from then on.
	 */
	public static final String SD_PATH = Environment.getExternalStorageDirectory().toString();
	public static final String PIC_DIR = SD_PATH + "/coach/";			
	public static final String CASH_DIR = PIC_DIR + "img/";	
	/**
	 * Empty until DoCopy runs; it then holds the internal files folder plus /www/.
	 */
	public static String BASE_PATH ="";
	public static final String[] PATHS = {PIC_DIR,CASH_DIR};
	
	public static void init(){
		for(String filePath: PATHS){
			File file = new File(filePath);
			if(!file.exists()){
				file.mkdirs();
			}
		}
	}
	
	public static void DoCopy(Context context){
		 try{ 
			 // mkdir creates only the last level, which works because getFilesDir already exists.
			 BASE_PATH = context.getFilesDir().toString()+"/www/";
			 File file1 =new File(BASE_PATH);
			 if(!file1.exists()){
				 file1.mkdir();
			 } 
			  String regster_protol_url = BASE_PATH + "regster_protol.html";
			  String coach_rule_url = BASE_PATH + "coach_rule.html";
			  String top_driver_url = BASE_PATH + "top_driver.html";
			  InputStream regster_protol_in = context.getResources().getAssets().open("regster_protol.html");
			  InputStream coach_rule_in = context.getResources().getAssets().open("coach_rule.html");  
			  InputStream top_driver_in = context.getResources().getAssets().open("top_driver.html");  
			  FileOutputStream regster_protol_out = new FileOutputStream(regster_protol_url); 
			  FileOutputStream coach_rule_out = new FileOutputStream(coach_rule_url); 
			  FileOutputStream top_driver_out = new FileOutputStream(top_driver_url);
			  
			  int count1; 
			  // One 1 MB buffer is reused for all three copies, one after another; each loop stops
			  // when read returns 0 or -1.
			  byte[] buffer = new byte[1024*1024]; 
			  while ( (count1 = regster_protol_in.read(buffer)) > 0) { 
				  regster_protol_out.write(buffer,0,count1); 
			 } 
			 regster_protol_in.close();  
			 regster_protol_out.close(); 
			  int count2; 
			  while ( (count2 = coach_rule_in.read(buffer)) > 0) { 
				  coach_rule_out.write(buffer,0,count2); 
			 } 
			 coach_rule_out.close();
			 coach_rule_in.close();
			 int count3; 
			  while ( (count3 = top_driver_in.read(buffer)) > 0) { 
				  top_driver_out.write(buffer,0,count3); 
			 } 
			 top_driver_out.close();
			 top_driver_in.close();
			
		 }catch (IOException e) { 
			 e.printStackTrace(); 
		 } 
	}
	
	private static final int IAMGE_HEIGHT = 480;

	private static final int IMAGE_WIDTH = 480;

	public static Bitmap getSdBitmap(Context context,String path){
		Bitmap bm = null;
		File image_file = new File(path);
		if(image_file.exists()){
			BitmapFactory.Options opts=new BitmapFactory.Options();
			// The first pass reads only width and height; the second decode, with
			// inJustDecodeBounds cleared, builds the pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path,opts);
			
			int height = opts.outHeight;
			int width = opts.outWidth ;

			int inSampleSize = 1;
			if(height > IAMGE_HEIGHT || width > IMAGE_WIDTH){
				// The factor comes from the shorter side: 1920 by 1080 gives round(1080/480) = 2,
				// halving each side. A result of 0 acts as 1.
				if(width > height){
					inSampleSize = Math.round(height/(float)IAMGE_HEIGHT);
				}else{
					inSampleSize = Math.round(width/(float)IMAGE_WIDTH);
				}
			}
			opts.inSampleSize = inSampleSize;
			opts.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(path,opts);
		}else{
			// A missing file falls back to the photo_img_no placeholder rather than returning
			// null.
			bm = BitmapFactory.decodeResource(context.getResources(),R.drawable.photo_img_no);
		}
		
		return bm;
	}
	
	public static void saveBitmapToFile(Context context,String _file) throws IOException {
		InputStream is = context.getAssets().open("coach_scan_img.png");
		Bitmap bitmap= BitmapFactory.decodeStream(is);//根据代表图片的流来创建Bitmap
        BufferedOutputStream os = null;
        try {
            File file = new File(_file);
            // createNewFile does nothing if the file exists; FileOutputStream then truncates it.
            file.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(file));
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }

	}
	
	public static Bitmap getNetWorkBitmap(Context context,InputStream is){
		
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		byte[] data = null;
		try {
			data = inputStream2ByteArr(is);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		BitmapFactory.decodeByteArray(data, 0, data.length,opts);
		int height = opts.outHeight;
		int width = opts.outWidth ;
		int inSampleSize = 1;
		// Here the trigger is 210 but the divisor stays 480: a 300 by 200 image gives
		// round(200/480) = 0, which decodes at full size.
		if(height > 210 || width > 210){
			if(width > height){
				inSampleSize = Math.round(height/(float)IAMGE_HEIGHT);
			}else{
				inSampleSize = Math.round(width/(float)IMAGE_WIDTH);
			}
		}
		opts.inSampleSize = inSampleSize;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length,opts);
	}
	
	public static byte[] inputStream2ByteArr(InputStream inputStream) throws IOException{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
    	int len;
        try {
			while ((len = inputStream.read(buff)) != -1) {
			    outputStream.write(buff, 0, len);
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Closing a ByteArrayOutputStream has no effect; toByteArray still works afterwards.
        outputStream.close();
        return outputStream.toByteArray();
	}

    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        boolean result = false;
        // A null bitmap returns false without touching the file. True means the JPEG at quality 70
        // was written and closed, whatever extension filePath has.
        if (bitmap != null) {
            File file = new File(filePath);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
                fos.close();
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isFileExist(String path){
        File file = new File(path);
        return file.exists();
    }
	
}
