/*
 * Gets a user picture by camera or gallery, crops it to a small square, saves it as a PNG and
 * passes its path to the Lua global onUserImage. Each step is posted as a message to a handler,
 * and each activity result must be forwarded to ActivityResult, which posts the next step: capture
 * or pick leads to the crop, and the crop leads to saving and uploading. The singleton shares the
 * activity from init, the loaded bitmap and the static output path across these steps, so init
 * must run before getImage.
 */
package com.dravitia.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.dravitia.pet.pet_android;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ImageOpreate {

	/**
	 * Values of the type field read by the handler; any other value does nothing.
	 */
	private final int TYPE_CAMERA = 1;
	private final int TYPE_GALLERY = 2;

	/**
	 * Message codes for the handler: start capture or pick, crop, then save and upload.
	 */
	private final int PHOTO_OPREATE_CODE = 3;
	private final int PHOTO_CUTIMAGE_CODE = 4;
	private final int PHOTO_UPIMAGE_CODE = 5;

	/**
	 * Used as request codes for startActivityForResult and matched again in ActivityResult.
	 */
	public final int RESULT_CODE_GALLERY = 6;
	public final int RESULT_CODE_CAMERA = 7;
	public final int RESULT_CODE_UPLOAD = 8;

	private static final String PHOTO_FILE_NAME = "temp_photo.png";
	private static final String PHOTO_FILE_NAME_CROP = "temp_photo_crop.png";

	public pet_android mContext = null;
	/**
	 * Created in the constructor, so it runs on the looper of the thread that first calls
	 * getInstance.
	 */
	private Handler mHandler;
	private File tempFile;
	private Bitmap bitmap;

	/**
	 * Set just before saving the cropped image; upLoadImage calls Lua only when it is non-empty.
	 */
	public static String pngFilePath = "";

	/**
	 * Set when an activity is launched and cleared on an OK result; ActivityResult ignores every
	 * result while it is false.
	 */
	private boolean mIsDealResult = false;

	private static ImageOpreate mInstance = null;

	public static ImageOpreate getInstance() {
		if (mInstance == null)
			mInstance = new ImageOpreate();

		return mInstance;
	}

	public void init(pet_android activity) {
		mContext = activity;
	}

	public ImageOpreate() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case PHOTO_OPREATE_CODE:
						try
						{
							Bundle bundle = msg.getData();
							int type = bundle.getInt("type");
							if (type == TYPE_CAMERA)
							{
								camera();
							}
							else if (type == TYPE_GALLERY)
							{
								gallery();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						break;
					case PHOTO_CUTIMAGE_CODE:
						try
						{
							Bundle bundle = msg.getData();
							Uri uri = bundle.getParcelable("CROP_URI");
							crop(uri);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						break;
					case PHOTO_UPIMAGE_CODE:
						try
						{
							if (hasSdcard())
							{
								// The app's external files directory can be null; then, as with an
								// unmounted card, the engine's eject handler runs instead of
								// saving.
								File cacheDir = mContext.getExternalFilesDir(null);
								if (cacheDir != null)
								{
									String sWriteablePath = cacheDir.getAbsolutePath() + File.separatorChar;
									pngFilePath = sWriteablePath + PHOTO_FILE_NAME_CROP;
									// upLoadImage runs only after saveBitmap returns, since a
									// failed write throws past it into the catch below.
									saveBitmap(bitmap, pngFilePath);
									upLoadImage();
								}
								else
								{
									Cocos2dxActivity.onSDCardEject();
								}
							}
							else
							{
								Cocos2dxActivity.onSDCardEject();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						break;

					default:
						break;
				}
			}
		};
	}

	/**
	 * Static entry taking 1 for camera or 2 for gallery; the request is posted, so the launch runs
	 * on the handler's thread.
	 */
	public static void  getImage(int type)
	{
		getInstance().msgPutImage(type);
	}


	public void msgPutImage(int type)
	{
		try
		{
			Message putImageMsg = mHandler.obtainMessage(PHOTO_OPREATE_CODE);
			Bundle data = new Bundle();
			data.putInt("type", type);
			putImageMsg.setData(data);
			putImageMsg.sendToTarget();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	private void msgUploadImage()
	{
		try
		{
			Message upImageMsg = mHandler.obtainMessage(PHOTO_UPIMAGE_CODE);
			upImageMsg.sendToTarget();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void msgCropImage(Uri uri)
	{
		try
		{
			Message cropMsg = mHandler.obtainMessage(PHOTO_CUTIMAGE_CODE);
			Bundle data = new Bundle();
			data.putParcelable("CROP_URI", uri);
			cropMsg.setData(data);
			cropMsg.sendToTarget();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True only when the external storage state is mounted.
	 */
	private boolean hasSdcard()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * With storage mounted, the camera writes the full image to a fixed file in the storage root,
	 * which ActivityResult reads back; otherwise no output file is given.
	 */
	private void camera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (hasSdcard())
		{

			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		mIsDealResult = true;
		mContext.startActivityForResult(intent, RESULT_CODE_CAMERA);
	}

	private void gallery()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		mIsDealResult = true;
		mContext.startActivityForResult(intent, RESULT_CODE_GALLERY);
	}

	/**
	 * Requests a 1:1 crop scaled to 128 by 128 as a PNG, written to a fixed file in the storage
	 * root rather than returned as data, so ActivityResult loads it from that path.
	 */
	private void crop(Uri uri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("outputFormat", "png");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME_CROP)));
		intent.putExtra("return-data", false);
		mIsDealResult = true;
		mContext.startActivityForResult(intent, RESULT_CODE_UPLOAD);
	}

	/**
	 * Any existing file is removed first; the quality value 90 has no effect on lossless PNG
	 * output.
	 */
	private void saveBitmap(Bitmap bitmap, String bitName) throws IOException
	{
		File file = new File(bitName);
		if (file.exists())
		{
			file.delete();
		}
		// A failure is passed on, so the caller reports no path for an unwritten file.
		try (FileOutputStream out = new FileOutputStream(file))
		{
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out))
			{
				out.flush();
			}
			else
			{
				throw new IOException("PNG not written: " + bitName);
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Posts the Lua call to the engine's GL thread instead of calling it from the handler's
	 * thread.
	 */
	public void upLoadImage()
	{
		mContext.runOnGLThread(new Runnable() {
			public void run()
			{
				if (pngFilePath.length() > 0)
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onUserImage", pngFilePath);
			}
		});
	}

	
	/** 处理拍照、相册选图和裁剪的返回结果 */
	public void ActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result with no pending launch is dropped, and a non-OK result leaves the flag set.
		if (!mIsDealResult)
		{
			return;
		}
		
		if (resultCode == Activity.RESULT_OK) {
			mIsDealResult = false;
			if (requestCode == RESULT_CODE_GALLERY)
			{
				if (data != null)
				{
					Uri uri = data.getData();
					msgCropImage(uri);
				}
			}
			else if (requestCode == RESULT_CODE_CAMERA)
			{
				// With storage mounted, the captured file is cropped; otherwise the URI in the
				// returned data, if there is one, is used.
				if (hasSdcard())
				{
					tempFile = new File(Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME);
					msgCropImage(Uri.fromFile(tempFile));
				}
				else if (data != null)
				{
					msgCropImage(data.getData());
				}
				
			}

			// After a crop, the result file is loaded into the shared bitmap, and the
			// save-and-upload step is posted.
			if (requestCode == RESULT_CODE_UPLOAD)
			{
				try
				{
					bitmap = MediaStore.Images.Media
							.getBitmap(
									mContext.getContentResolver(),
									Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME_CROP)));
					msgUploadImage();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

	}

}
