package com.zaltato.zaltavio.Reciver;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.database.DataBaseController;
import com.zaltato.zaltavio.models.BookMylibraryModel;
import com.zaltato.zaltavio.utils.DownProgressBar;
import com.zaltato.zaltavio.utils.DownloadQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class DownloadReciver extends BroadcastReceiver {

	DownloadManager mgr;
	private SharedPreferences settings;

	@Override
	public void onReceive(Context context, Intent intent) 
	{    
		Log.d("DownloadQueue", "DownloadReciver -- onReceive");

		settings = context.getSharedPreferences(context.getResources().getString(R.string.SharedPreferancesFileName), Context.MODE_PRIVATE);
		
		String action = intent.getAction();
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) || DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action))
		{
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DataBaseController db= new DataBaseController(context);
			BookMylibraryModel BookModel = db.getDownloadBookModel(downloadId, -1,false);

			Query query = new Query();
			query.setFilterById(downloadId);
			Cursor c = dm.query(query);
			if (c.moveToFirst()) 
			{
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) 
				{ 
					Log.d("DownloadQueue", "DownloadReciver -- downloadId = "+downloadId);
					if(BookModel!=null)
					{
						Log.d("DownloadQueue", "DownloadReciver -- BookModel != null");
						db.deleteDownloadedBook(downloadId);
						settings.edit().putInt(context.getResources().getString(R.string.currentBookDownId), -1).commit();

						ArrayList<BookMylibraryModel> libs = db.getBookByBookID(BookModel.getID());
						if( libs.size() != 0 )
						{
							boolean found = false;
							for( int i=0; i< libs.size(); i++ )
							{
								if(libs.get(i).getID() == BookModel.getID() && libs.get(i).getUser_ID() == settings.getInt(context.getResources().getString(R.string.currentUserId), 0))
								{
									// same one
									found = true;
									libs.get(i).setIsDownloaded(true);
									break;
								}
							}

							if( !found )
							{
								BookMylibraryModel item= new BookMylibraryModel();
								item.setWriterName(BookModel.getWriterName());
								item.setCoverImage(BookModel.getCoverImage());
								String fileName= BookModel.getTitle()+".pdf";
								item.setTitle(fileName);
								item.setID(BookModel.getID());
								item.setPathFolder("/Zaltavio/"+BookModel.getID()+"/"+fileName);
								item.setUser_ID(settings.getInt(context.getResources().getString(R.string.currentUserId), 0));
								db.insertLibrary(item);
							}
						}
						else
						{
							BookMylibraryModel item= new BookMylibraryModel();
							item.setWriterName(BookModel.getWriterName());
							item.setCoverImage(BookModel.getCoverImage());
							String fileName= BookModel.getTitle()+".pdf";
							item.setTitle(fileName);
							item.setID(BookModel.getID());
							item.setPathFolder("/Zaltavio/"+BookModel.getID()+"/"+fileName);
							item.setUser_ID(settings.getInt(context.getResources().getString(R.string.currentUserId), 0));
							item.setIsDownloaded(true);
							db.insertLibrary(item);
						}
						// Turns false when the copy below throws.
						boolean stored = true;
						try {
							File fileDownloaded =  new File(Environment.getExternalStorageDirectory()+"/Zaltavio/"+BookModel.getID()+"/"+BookModel.getTitle()+".pdf");
							if (fileDownloaded.length() > 0)
							{  
								File CopyfileDownloaded =  new File(Environment.getExternalStorageDirectory()+"/Zaltavio/"+BookModel.getID()+"/"+BookModel.getTitle()+".pdf");
									new File(Environment.getExternalStorageDirectory()+"/Android/System/Here").mkdirs();
									File dst = new File (Environment.getExternalStorageDirectory()+"/Android/System/Here/"+BookModel.getTitle()+".pdf");
									InputStream in = new FileInputStream(CopyfileDownloaded);
									OutputStream out = new FileOutputStream(dst);

								
									// Transfer bytes from in to out
									byte[] buf = new byte[1024];
									int len;
									while ((len = in.read(buf)) > 0) {
										out.write(buf, 0, len);
									}

									encryptFile(CopyfileDownloaded);
									
									
									out.close();
									in.close();
									Log.e("copy done", "Copy file successful.");
								}
						 }
						catch (Exception e) 
						{
							// Without its plain copy and scrambling the file can't be read: it goes,
							// as a failed download's file does.
							e.printStackTrace();
							stored = false;
							BookModel.getFile().delete();
						}
														

						if (stored)
						{
						Toast.makeText(context, context.getResources().getString(R.string.downsucces), Toast.LENGTH_LONG).show();
						BookModel.setIsDownloaded(true);
						DownProgressBar.getInstance().setPreviousDownloaded(BookModel);
						DownProgressBar.getInstance().setPreviousDownloaded(BookModel, null);
						}
						else
						{
							Toast.makeText(context, context.getResources().getString(R.string.down_stop_try_again), Toast.LENGTH_LONG).show();
						}

						//Download queued books
						if(!DownloadQueue.isQueueEmpty(context))
						{
							BookMylibraryModel downModel=db.getFirestBookModelDownload();
							if(downModel!=null)
							{
								downloadBookNow(downModel,context);
								DownProgressBar.getInstance().setBookModels(BookModel, downModel);
								Log.d("DownloadQueue", "DownloadReciver -- download another");

								DownProgressBar.getInstance().setPreviousDownloaded(null, downModel);
							}
						}
					}
					else
					{
						Log.d("DownloadQueue", "DownloadReciver -- BookModel == null, down now //Commented  ");
					}
				}
				else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex) && BookModel!=null )
				{
					settings.edit().putInt(context.getResources().getString(R.string.currentBookDownId), -1).commit();
					// delete it and go next
					db.deleteDownloadedBook(downloadId);
					File fileDownloaded =BookModel.getFile();
					fileDownloaded.delete();
					Log.d("DownloadQueue", "DownloadReciver -- STATUS!=Sucess, deleteDB");

					BookMylibraryModel NextDownModel;
					if(!DownloadQueue.isQueueEmpty(context) && db.getFirestBookModelDownload()!=null)
					{
						NextDownModel = db.getFirestBookModelDownload();

						downloadBookNow(NextDownModel,context);
						Log.d("DownloadQueue", "DownloadReciver -- STATUS!=Sucess, DownNow");

						DownProgressBar.getInstance().setBookModels(null, NextDownModel);
					}
				}
			}
			else if (BookModel!=null)
			{
				settings.edit().putInt(context.getResources().getString(R.string.currentBookDownId), -1).commit();
				// need to delete it and continue..
				db.deleteDownloadedBook(downloadId);
				File fileDownloaded =BookModel.getFile();
				fileDownloaded.delete();
				Log.d("DownloadQueue", "DownloadReciver -- STATUS!=Sucess, deleteDB 2");

				if(!DownloadQueue.isQueueEmpty(context) && db.getFirestBookModelDownload()!=null)
				{
					BookMylibraryModel NextDownModel = db.getFirestBookModelDownload();
					downloadBookNow(NextDownModel,context);
					DownProgressBar.getInstance().setBookModels(BookModel, db.getFirestBookModelDownload());
					Log.d("DownloadQueue", "DownloadReciver -- STATUS!=Sucess, DownNow 2");
				}
			}
			c.close();
		}
	}
	
	public void encryptFile(File originalFile) {
		
			try{
				RandomAccessFile wRaf = new RandomAccessFile(originalFile, "rw");
				
				Long fileSize = wRaf.length();
				String fileSizeString = fileSize.toString();
				Integer fileSizeLen = fileSizeString.length();
				Integer digit1 = Integer.parseInt(fileSizeString.substring(0,
						1));
				Integer digit3 = Integer.parseInt(fileSizeString.substring(2,
						3));
				Integer rest = 0;
				if (fileSizeLen > 4)
					rest = 3;
				Double pow = Math.pow(10, fileSizeLen - rest);
				Integer sPow = pow.intValue() / 10;

				Integer arg = pow.intValue() * 7;
				// Loop counter
				Integer loopCount = fileSize.intValue() / arg;
				Integer curFirstByte = digit1 - 1; //postion of first scrambled byte
				Integer curLastByte = digit3 + 7; //postion of last scrambled byte
				
				while (curLastByte < (7*100)) {
					// Swap two bytes here
					swapBytes(wRaf, curFirstByte, curLastByte);
					// Increment
					curFirstByte = curFirstByte+(7*10);
					curLastByte = curLastByte+(7*15+2);
				}
				for (int i = 1; i <= loopCount; i++) {
					// arg already includes the factor 7
					Integer byte2 = arg*i;
					Integer byte1 = byte2-sPow;
					swapBytes(wRaf, byte1,byte2);
				}
				
				wRaf.close();
			} catch (Exception e) {
				e.printStackTrace();

			}
	}
	
	public void swapBytes(RandomAccessFile wRaf,int pos1,int pos2) throws IOException{
		// Swap two bytes here
		//position of scrambled first byte
		wRaf.seek(pos1);
		// read byte at position
		Byte temp1 = wRaf.readByte();
		// read Byte at second position
		wRaf.seek(pos2);
		Byte temp2 = wRaf.readByte();
		// write byte there
		wRaf.seek(pos2);
		wRaf.write(temp1);
		// write second to first
		wRaf.seek(pos1);
		wRaf.write(temp2);

	}

	private void downloadBookNow(BookMylibraryModel bookModel, Context context)
	{
		settings.edit().putInt(context.getResources().getString(R.string.currentBookDownId), bookModel.getID()).commit();

		Log.d("DownloadQueue", "DownloadReciver -- "+bookModel.getTitle());

		mgr=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri downloadUri = Uri.parse(bookModel.getLinkDownload());
		Request request = new Request(downloadUri);
		request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE)
		.setAllowedOverRoaming(false).setTitle(bookModel.getTitle())
		.setDescription("Download from Zaltavio ...").setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/Zaltavio/"+bookModel.getID()+"/", bookModel.getTitle()+".pdf")));
		long downloadReference = mgr.enqueue(request);
		bookModel.setDownloadMangerID(downloadReference);
		bookModel.setDownloadNow(true);
		bookModel.setWaiting(false);
		DataBaseController db= new DataBaseController(context);
		db.updatDownloadMangerID(bookModel);

		Log.d("DownloadQueue", "DownloadReciver -- (downMethod)downloadId = "+downloadReference);


	}
}
