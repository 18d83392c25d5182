/*
 * Shows the month price list on a payment screen. After the activity is created it finds its
 * views, creates the web service helper and a loading dialog, and on each resume it either starts
 * a fetch or queues a no-network toast. All UI work goes through handler, keyed by message code: 1
 * starts a background thread that calls shichanglianer_price_select and parses the reply, 3 fills
 * the spinner, 2 shows the stored toast text, and 0 dismisses the loading dialog. Choosing a month
 * writes that month and its price into myApplication's static fields.
 */
package xx.fjnuit.wsl;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixranor.activity.R;

import java.util.HashMap;

import xx.fjnuit.Dialog.createDialogFactory;
import xx.fjsoft.Tool.Tool;
import xx.fjsoft.Tool.myApplication;
import xx.fjsoft.Webservice.WebServiceHelper;

public class payment extends Fragment
{
	EditText EditText_yanzhenma_one;
	TextView EditText_price_one;
	Spinner Spinner_price;
	Dialog dialog=null;
	Tool tool;
	WebServiceHelper webServiceHelper;
	String toast;
	String []monthNode=null;
	/**
	 * Created on the thread that builds the fragment, so its messages and posted runnables run on
	 * that thread's looper, in the order they were queued.
	 */
	Handler handler=new Handler()
	{

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(getActivity()==null)// 界面已关闭
				return;
			switch (msg.what)
			{
			case 0:
				// close the loading dialog
				if(dialog!=null&&dialog.isShowing())
				{
					dialog.dismiss();
					// Clearing dialog makes later code 0 messages do nothing. The dialog is only
					// created in onActivityCreated, so fetches started by later resumes run
					// without one.
					dialog=null;
				}
				break;
			case 1:
				new Thread(new Runnable()
				{

					public void run()
					{

						try
						{
							String result=webServiceHelper.shichanglianer_price_select();
							if(result.equals("NoValues"))
							{
								toast="服务器数据库没有值";
								Sendflg(2);
							}
							else if(result.equals("Norequest"))
							{
								toast="访问不到服务器,请检查网络！";
								Sendflg(2);
							}
							else
							{
								// The reply is split on ":" into entries, and each entry on "&"
								// into month and price. For example, "1&30:3&80" gives months [1,
								// 3] and prices {1=30, 3=80}. An entry without "&" throws at
								// childNode[1], and the catch then shows the network-error toast.
								String[] node=result.split(":");
								final String[] months=new String[node.length];
								final HashMap<String, String> prices=new HashMap<String, String>();
								for(int i=0;i<node.length;i++)
								{
									String[]childNode=node[i].split("&");
									months[i]=childNode[0];
									prices.put(childNode[0], childNode[1]);
								}
								// 整份价格表在主线程换上, 选月份时不会读到清空或半份的表
								handler.post(new Runnable()
								{
									public void run()
									{
										monthNode=months;
										myApplication.map.clear();
										myApplication.map.putAll(prices);
									}
								});
                                 // Queued on the same handler after the post above, so the table
                                 // swap runs before code 3 reads monthNode.
                                 Sendflg(3);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							toast="访问不到服务器,请检查网络！";
							Sendflg(2);
						}
					}
				}).start();
				break;
			case 2:
				Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
				// Every path through codes 2 and 3 ends with code 0, so the loading dialog closes
				// on success and on failure.
				Sendflg(0);
				break;
			case 3:
				 ArrayAdapter<String> adapter=new ArrayAdapter<String>(getActivity(), R.layout.yz_spinner_item,monthNode);
				 adapter.setDropDownViewResource(R.layout.yz_spinner_item);
				 Spinner_price.setAdapter(adapter);
				 Spinner_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id)
						{
							// With the example above, picking position 1 shows "80￥" and stores
							// month "3" and price "80".
							EditText_price_one.setText(myApplication.map.get(monthNode[position].toString()).toString()+"￥");
							myApplication.month=monthNode[position].toString();
							myApplication.price=myApplication.map.get(monthNode[position].toString()).toString();
						}

						public void onNothingSelected(AdapterView<?> parent) {
						
						}
					});
				

				Sendflg(0);
				break;
			}

		}

	};
	
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}
	
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.yz_onepayment, container, false);
	}
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Init();
		webServiceHelper=new WebServiceHelper();
		tool=new Tool();
		dialog = createDialogFactory.createDialog(getActivity(), "加载数据中...");
		dialog.show();
		
		
	}
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen fetches the prices again. tool is set
		// in onActivityCreated, which runs before onResume.
		if(tool.netWorkConnect(getActivity()))
		{
			Sendflg(1);
		}
		else 
		{
			toast="没有网络,请连接!";
			Sendflg(2);
		}
		
		
	}
	public void onDestroy() {
		super.onDestroy();
	}
	

	public void Init()
	{
		// Views are looked up through the activity, so these ids must be unique in the whole
		// activity hierarchy.
		EditText_yanzhenma_one=(EditText)getActivity().findViewById(R.id.EditText_yanzhenma_one);
		
	    Spinner_price=(Spinner)getActivity().findViewById(R.id.Spinner_price);
	    
	    EditText_price_one=(TextView)getActivity().findViewById(R.id.EditText_price_one);
	    
	}

	
/**
 * The message carries only what. Everything the handler needs, such as toast and monthNode,
 * travels in fields.
 */
public void Sendflg(int flag)
{
	Message msg=new Message();
	msg.what=flag;
	handler.sendMessage(msg);	
}
}
