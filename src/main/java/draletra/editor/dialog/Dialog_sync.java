/*
 * Offers account selection and two-way sync of the app's data with a server, showing the current
 * account saved under mailAccount in the draletra_dethpencil preferences. Changing the account
 * collects device accounts whose names look like email addresses. If there are none it asks for
 * one via Dialog_getAccount; otherwise the user picks one via Dialog_choiceAccount. The caller's
 * Handler gets 0 after a pick and 1 on an exception. Import and export each show a non-cancelable
 * progress dialog, run a SyncUtil call on a new thread, and post its result code to a UI-thread
 * Handler that closes the progress dialog and shows a message.
 */
package draletra.editor.dialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import draletra.editor.R;
import draletra.editor.module.F;
import draletra.editor.module.SyncUtil;

/**
 * Suppresses the lint warning about the anonymous Handler subclasses below, which keep a reference
 * to this dialog.
 */
@SuppressLint("HandlerLeak")
public class Dialog_sync extends Dialog 
{
	private Handler handler;
	private SharedPreferences pref;
	private Context context;
	private SyncUtil syncutil;
	
	public Dialog_sync(Context context, Handler handler)
	{
		super(context);
		this.context = context;
		this.handler = handler;
		// Mode 0 is MODE_PRIVATE. SyncUtil is built once here and reused by import.
		this.pref = this.context.getSharedPreferences("draletra_dethpencil", 0);
		this.syncutil = new SyncUtil(this.context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
	}
	protected void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dlg_sync);
		initLayout();
	}
	private void initLayout()
	{
		((TextView)findViewById(R.id.tvAccount)).setText(this.pref.getString("mailAccount", null));
		findViewById(R.id.btnChangeAccount).setOnClickListener(btnListner);
		findViewById(R.id.btnExport).setOnClickListener(btnListner);
		findViewById(R.id.btnImport).setOnClickListener(btnListner);
	}
	private android.view.View.OnClickListener btnListner = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if(id == R.id.btnChangeAccount) //계정 변경하기
			{
				try
				{
					Pattern emailPattern = Patterns.EMAIL_ADDRESS;
					Account[] accounts = AccountManager.get(context).getAccounts();
					ArrayList<String> arrayList = new ArrayList<String>();
					
					for (Account account : accounts) 
					{
						if (emailPattern.matcher(account.name).matches()) 
						{
							// Skips a name already listed in any letter case, so one address
							// registered under several account types appears only once.
							boolean notListed = true;
							for(String s : arrayList) 
							{
								if(s.compareToIgnoreCase(account.name) == 0)
								{
									notListed = false;
								}
							}
							if(notListed)
							{
								arrayList.add(account.name);
							}
						}
					}
					
					// With no email-like account, ask for one with Dialog_getAccount; otherwise
					// offer the collected list.
					if(arrayList.size() < 1)
					{
						Dialog_getAccount dialog_getAccount = new Dialog_getAccount(context);
						dialog_getAccount.show();
					}
					else
					{
						String[] items = new String[arrayList.size()];
						arrayList.toArray(items);
						// Runs after an account is picked: it notifies the caller with message 0
						// and reloads the label from the mailAccount preference.
						Dialog_choiceAccount dialog = new Dialog_choiceAccount(context, items, new Handler()
						{
							@Override
							public void handleMessage(Message msg) 
							{
								super.handleMessage(msg);
								handler.sendEmptyMessage(0);
								((TextView)findViewById(R.id.tvAccount)).setText(pref.getString("mailAccount", null));
							}
						});
						dialog.setCancelable(true);
						dialog.show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
			else if(id == R.id.btnImport) //적용받기
			{
				// Indeterminate and non-cancelable, so it stays up until ihandler dismisses it.
				final ProgressDialog prgdlg = ProgressDialog.show(context, null, context.getString(R.string.wait), true, false);
				// Created here on the UI thread, so handleMessage runs there and can touch views,
				// while the worker thread only passes an integer code. Codes other than the three
				// listed just close the progress dialog.
				final Handler ihandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg) 
					{
						super.handleMessage(msg);
						prgdlg.dismiss();
						switch(msg.what)
						{
							case SyncUtil.DOWNLOAD_SUCCESS:
								F.ErrorDialog(context, context.getString(R.string.sync_import_success), null);
							break;
							
							case SyncUtil.CANNOT_DOWNLOAD:
								F.ErrorDialog(context, context.getString(R.string.sync_import_serverfail), null);
							break;
							
							case SyncUtil.FILE_NOT_EXIST:
								F.ErrorDialog(context, context.getString(R.string.sync_import_nodatafail), null);
							break;
						}
					}
				};
				
				new Thread()
				{
					public void run() 
					{
						super.run();
						// syncFromServer blocks, so it runs off the UI thread. Its return value
						// becomes msg.what.
						ihandler.sendEmptyMessage(syncutil.syncFromServer());
					};
				}.start();
			}
			else if(id == R.id.btnExport) //적용하기
			{
				final ProgressDialog prgDlg = ProgressDialog.show(context, null, context.getString(R.string.wait), true, false);
				final Handler h = new Handler()
				{
					@Override
					public void handleMessage(Message msg) 
					{
						super.handleMessage(msg);
						prgDlg.dismiss();
						switch(msg.what)
						{
							// When the upload finds no user id, this runs the same account picking
							// as btnChangeAccount, except that names are not deduplicated here.
							case SyncUtil.NOT_FOUND_USER_ID:
								try
								{
									Pattern emailPattern = Patterns.EMAIL_ADDRESS;
									Account[] accounts = AccountManager.get(context).getAccounts();
									ArrayList<String> arrayList = new ArrayList<String>();
									
									for (Account account : accounts) 
									{
										if (emailPattern.matcher(account.name).matches()) 
										{
											arrayList.add(account.name);
										}
									}
									
									if(arrayList.size() < 1)
									{
										Dialog_getAccount dialog_getAccount = new Dialog_getAccount(context);
										dialog_getAccount.show();
									}
									else
									{
										String[] items = new String[arrayList.size()];
										arrayList.toArray(items);
										Dialog_choiceAccount dialog = new Dialog_choiceAccount(context, items, new Handler()
										{
											@Override
											public void handleMessage(Message msg) 
											{
												super.handleMessage(msg);
												handler.sendEmptyMessage(0);
												((TextView)findViewById(R.id.tvAccount)).setText(pref.getString("mailAccount", null));
											}
										});
										dialog.setCancelable(true);
										dialog.show();
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
									handler.sendEmptyMessage(1);
								}
							break;
							
							case SyncUtil.FAIL_UPLOAD:
								F.ErrorDialog(context, context.getString(R.string.sync_export_fail), null);
							break;
							
							case SyncUtil.SUCCESS_UPLOAD:
								F.ErrorDialog(context, context.getString(R.string.sync_export_success), null);
							break;
						}
					}
				};
				
				new Thread()
				{
					public void run() 
					{
						super.run();
						// Uses a new SyncUtil rather than the syncutil field. The result code
						// becomes msg.what for h.
						h.sendEmptyMessage(new SyncUtil(context).syncFromLocal());
					};
				}.start();
			}
		}
	};
}
