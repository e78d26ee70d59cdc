package org.eldaza.revive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;

public class BleActivity extends Activity {
	private static final String PREF = "REVIVE"; //shared preferences name
    private static final String INPUT_DATA1 = "size"; // Number of data display on screen
    private static final String INPUT_DATA2 = "high1"; // Meal Before Top
    private static final String INPUT_DATA3 = "low1"; // Meal Before Bottom
    private static final String INPUT_DATA4 = "high2"; // After eating"Top
    private static final String INPUT_DATA5 = "low2"; // After eating Bottom
    private static final String INPUT_DATA6 = "lang"; // Language : 0 = English, 1 = traditional Chinese 
    private static final String INPUT_DATA7 = "mg"; //0 = mg/dL 1 = mmol/L
    private static final String INPUT_DATA8 = "id"; //identification of the user
    /**
     * Static, so rows outlive this activity instance. A row whose value column is 0 ends the list
     * for the filter loop.
     */
    private static int[][] data = new int[501][8];// Save the data from the file
    private Writer writer; //writer is a port of file write
    private TextView dateView; //day to select the button
    private Calendar calendar; 
    private ImageButton bt_back; // back
    private ImageButton bt_mail; //mail
    private ImageButton bt_seek; //find
    Scope customDrawableView;
    private RadioButton data1,data2,data3,data4; //to find by status
    private View scope;
    private DatePicker datePicker;
    private int year, month, day;
    private int size; // number of data
    private int high1; //high 1
    private int low1; //low 1
    private int high2; //high 2
    private int low2; //low 2
    private int lang; //language
    private int mgdl; //mg/dL or mmol/L
    /**
     * Indexed by lang, so lang must be 0 or 1.
     */
    private String Display[][] = new String[2][15]; //Language Display Information
	private final String SD_PATH = Environment.getExternalStorageDirectory() //Find Android system root directory in the file path
			.getAbsolutePath();
	private File myFilePath; //file path
    public static final String FILE_PATH="/ReviveRecord";	
    private String id="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_main);
        
        Display[0][0] ="Revive Report"; //title in Email
        Display[0][1] ="My glycemia report"; //Text in Email
        Display[0][2] ="Select application to Email"; //dialog title
        Display[0][3] ="ALL";		
        Display[0][4] ="Meals before";
        Display[0][5] ="After";
        Display[0][6] ="Syrup";
        Display[0][7] ="My Revive Report\nNumber,Data,Status\n";
        Display[0][8] ="Meals before";
        Display[0][9] ="Meals after";
        Display[0][10] ="Not set";
        Display[0][11] ="Syrup";
        Display[0][12] ="Please input ID No. in setting";
        
        Display[1][0] ="Revive 報告"; //title in Email
        Display[1][1] ="我的血糖報告"; //Text in Email
        Display[1][2] ="選擇應用程式，例如GMAIL";  //dialog title
        Display[1][3] ="全部";
        Display[1][4] ="飯前";
        Display[1][5] ="飯後";
        Display[1][6] ="糖水";
        Display[1][7] ="我的Revive血糖報告\n編號,血糖值,狀態\n";
        Display[1][8] ="飯前";
        Display[1][9] ="飯後";
        Display[1][10] ="未設定";
        Display[1][11] ="糖水";
        Display[1][12] ="請至設定項修改您的識別資料";
        
        scope = findViewById(R.id.Scope); //define operation field
        customDrawableView = findViewById(R.id.Scope);
        
         bt_back = findViewById(R.id.button_set); // push to close this page
         bt_mail = findViewById(R.id.imageButton2); //push to send mail
         bt_seek = findViewById(R.id.imageButton3); //push to find by date
         //back
         bt_back.setOnClickListener(sele_back);
         //mail
         bt_mail.setOnClickListener(sele_mail);        
         //find 
         bt_seek.setOnClickListener(sele_seek); 

         calendar = Calendar.getInstance();
         year = calendar.get(Calendar.YEAR);
         month = calendar.get(Calendar.MONTH);
         day = calendar.get(Calendar.DAY_OF_MONTH);
         
         data1 = findViewById(R.id.radioButton1);
         data2 = findViewById(R.id.radioButton2);
         data3 = findViewById(R.id.radioButton3);
         data4 = findViewById(R.id.radioButton4);
       
         data1.setOnCheckedChangeListener(chklistener);
         data2.setOnCheckedChangeListener(chklistener);
         data3.setOnCheckedChangeListener(chklistener);
         data4.setOnCheckedChangeListener(chklistener);   
         
         data1.setChecked(true);     //All    
         // Show all four status groups, to match the All button checked above.
         Scope.showData(0, 1);      
         Scope.showData(1, 1);
         Scope.showData(2, 1);
         Scope.showData(3, 1);
         Scope.clearData();
        
        restorePrefs(); //Read parameter
    
        data1.setText(Display[lang][3]);
        data2.setText(Display[lang][4]);
        data3.setText(Display[lang][5]);
        data4.setText(Display[lang][6]);
        
        
        // Order each pair so the upper bound comes first, whatever order the settings were saved
        // in.
        int H1,L1,H2,L2;
        if(high1>low1){
        	H1=high1;
        	L1=low1;
        }else{
        	H1=low1;
        	L1=high1;
        }
        if(high2>low2){
        	H2=high2;
        	L2=low2;
        }else{
        	H2=low2;
        	L2=high2;
        }
        // A saved size of 0 falls back to 10 points.
        if(size==0) size=10;
        
        // Settings reach Scope before Read feeds it any data.
        Scope.setSetting(lang,H1,L1,H2,L2,size,mgdl); //setup scope parameter
        
        if(fileIsExists()) //if File exist
		    	Read();        
        
   }
    
    private void Read(){
    	int x=0;
    	 String [] tmp = new String[10]; 
    	 tmp[0]="0"; tmp[1]="0"; tmp[2]="0"; tmp[3]="0"; tmp[4]="0"; tmp[5]="0"; tmp[6]="0"; tmp[7]="0"; tmp[8]="0"; tmp[9]="0";
    	 String [] datatmp;
    	 int [] da=new int[10];
    	 boolean st=false;
    	 String ss = Display[lang][7];
	     try (InputStream instream = new FileInputStream(SD_PATH+FILE_PATH+"/Record.txt")) {
	            if (instream != null) {
	                InputStreamReader inputreader = new InputStreamReader(instream); //read character
	                BufferedReader buffreader = new BufferedReader(inputreader); //read line
	                // Only the first line of the file is parsed, so all records must sit on it,
	                // separated by commas.
	                String line = buffreader.readLine();
	                if(line != null){
	                datatmp = line.split(","); //read and cut the data
	                int i,z;
	                for(i=0;i<datatmp.length;i++){	                
	                	 // Once "01" is seen, st stays true, so every later token at a record
	                	 // boundary is taken as the start of a record.
	                	 if(datatmp[i].equals("01")) st=true;  //"01" starts the records
	                	if(datatmp[i].equals("55") && st)break; //"55" ends the records
	                	if(st){
	                	 // each record holds 9 fields
		                 tmp[0]=datatmp[i];
		                 tmp[1]=datatmp[i+1];
		                 tmp[2]=datatmp[i+2];
		                 tmp[3]=datatmp[i+3];
		                 tmp[4]=datatmp[i+4];
		                 tmp[5]=datatmp[i+5];
		                 tmp[6]=datatmp[i+6];
		                 tmp[7]=datatmp[i+7];
		                 tmp[8]=datatmp[i+8];
                             // Field layout: 0 record number, 2 low two digits of the value, 3
                             // status and hundreds digit, 4 day, 5 month, 6 minute, 7 hour, 8 year
                             // minus 2000. Field 1 is not used.
                             da[0] = Integer.parseInt(tmp[2]);
		                     da[1] = Integer.parseInt(tmp[3]);
		                     da[2] = Integer.parseInt(tmp[4]);
		                     da[3] = Integer.parseInt(tmp[5]);
		                     da[4] = Integer.parseInt(tmp[6]);
		                     da[5] = Integer.parseInt(tmp[7]);
		                     da[6] = Integer.parseInt(tmp[8]);
		                     da[7] = Integer.parseInt(tmp[0]);
		                     // Together with the loop's i++, this moves past one 9-field record. A
		                     // record cut short at the end of the line throws, and the catch then
		                     // shows the error and skips the sort and the report write.
		                     i=i+8;
		                     // tens digit is the status, units digit the hundreds of the value
		                     if(da[1]>=10){
		                    	 
		                    	 // Example: field 3 = "12" gives status 1 and hundreds digit 2;
		                    	 // with field 2 = "35" the stored value is 235.
		                    	 z=da[1]/10;
		                    	 da[1]=da[1]-z*10;
		                     }else z=0;
		                     // An hour field above 12 is shifted down by 68, so 81 becomes 13.
		                     if(da[5]>12){
		                    	 da[5]=da[5]-80;
		                    	 da[5]=da[5]+12;
		                     }
		                     
		                     // Only records with year offset below 99, month below 13 and day
		                     // up to 31 are kept. Rejected ones do not use up a row index x. At
		                     // most 499 are kept, as the chart reads one row past the last.
		                     if(da[6]<99 && da[3]<13 && da[2] <32 && x<499){
		                    	data[x][0]=da[0]+da[1]*100;
		                     	data[x][1]=da[4];
		                     	data[x][2]=da[5];
		                     	data[x][3]=da[2];
		                     	data[x][4]=da[3];
		                     	data[x][5]=da[6]+2000;
		                     	data[x][6]=z;
		                     	data[x][7]=da[7];
		                     	
	                    	    Scope.setData(x,da[7],data[x][0],data[x][1],data[x][2],data[x][3],data[x][4],data[x][5],data[x][6]); //set up data
		                    
		                    	String std;
		                    	if(data[x][6]==0) std=Display[lang][8];
		                    	else if(data[x][6]==1) std=Display[lang][9];
		                    	else if(data[x][6]==2) std=Display[lang][10];
		                    	else std=Display[lang][11];
		                    	// Report line format: number, year/month/day, hour:minute, value,
		                    	// status label.
		                    	ss=ss+(x+1)+","+(da[6]+2000)+"/"+da[3]+"/"+da[2]+","+da[5]+":"+da[4]+","+data[x][0]+","+std+"\n";
		                    	x++;
		                     }	                 
	                 }
	                }
	                }
	          Scope.DataSort();//Arrangement
	           // Overwrites Revive Report.txt on every read. The mail button later renames it to
	           // include the id.
	           writeToFile(ss); //Prepare the file write
	            }
	    }
	    catch (Exception e) {
	        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
	    }         
    }
    
    private void restorePrefs() { //Read parameter
       SharedPreferences addr = getSharedPreferences(PREF, MODE_PRIVATE);     
       // Values are stored as strings. A non-numeric one makes Integer.valueOf throw
       // NumberFormatException.
       size = Integer.valueOf(addr.getString(INPUT_DATA1, "50"));       
       high1 = Integer.valueOf(addr.getString(INPUT_DATA2, "180"));
       low1 = Integer.valueOf(addr.getString(INPUT_DATA3, "130"));
       high2 = Integer.valueOf(addr.getString(INPUT_DATA4, "110"));
       low2 = Integer.valueOf(addr.getString(INPUT_DATA5, "100"));
       lang = Integer.valueOf(addr.getString(INPUT_DATA6, "0"));     
       mgdl = Integer.valueOf(addr.getString(INPUT_DATA7, "0"));
       id = addr.getString(INPUT_DATA8, "");
     }
    
    public boolean fileIsExists(){ //to confirm if file exist
        // Must match the path Read opens.
        File f=new File(SD_PATH+FILE_PATH+"/Record.txt");
        return f.exists();  
    }
	
    private void writeToFile(String data) { //to prepare the file write
	    try {
	         // Nothing here creates the ReviveRecord folder. If it is missing, FileWriter throws
	         // and the error is only logged.
	         File outputFile = new File(SD_PATH+FILE_PATH, "Revive Report.txt");
	         writer= new BufferedWriter(new FileWriter( outputFile ) );
	         writer.write(data);
	         writer.close();
	    } catch (IOException ioe) {
	            Log.e("Exception", "File write failed: " + ioe.toString());
	        }
    }
    
	private void getScreen() //make screen capture
	{
	    //image naming and path  to include .jpg
	    File sdcard = Environment.getExternalStorageDirectory();
	    //create bitmap screen capture
	    View v1 = findViewById(R.id.Scope);
	    // The capture is whatever the Scope view drew last.
	    v1.setDrawingCacheEnabled(true);
	    Bitmap bmp = v1.getDrawingCache();
	    File imageFile = new File(sdcard, "revive-"+id+".jpg");
	    try {
	         imageFile.createNewFile();
	         try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
	             bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
	         }
	         Toast.makeText(this, "PrintScreen succeed..", Toast.LENGTH_LONG).show();
	    } 
	    catch (Exception ex) {
	    	ex.printStackTrace();
	        Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
	    }
	}

     @Override
     protected Dialog onCreateDialog(int id) { //dialog to select the date
         switch (id) {
         // Same id that sele_seek passes to showDialog.
         case 999:
            return new DatePickerDialog(this,
                 myDateListener, year, month, day);
         }
         return null;
     }
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         // Inflate the menu; this adds items to the action bar if it is present.
         getMenuInflater().inflate(R.menu.main, menu);
         return true;
     }
     
     
 	@Override
 	protected void onResume() {
 		super.onResume();
 		// Only the fields are refreshed here. The Scope settings and radio labels set in onCreate
 		// are not applied again.
 		restorePrefs(); 		       	   
 	}

     
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         // Handle action bar item clicks here. The action bar will
         // automatically handle clicks on the Home/Up button, so long
         // as you specify a parent activity in AndroidManifest.xml.
         int id = item.getItemId();
         if (id == R.id.action_settings) {
             return true;
         }
         return super.onOptionsItemSelected(item);
     }
     
     private void Message(){ 
         new AlertDialog.Builder(this) 
          .setTitle("Revive Alert")
          .setMessage(Display[lang][12])   
          .setPositiveButton("Setup",new DialogInterface.OnClickListener(){   
              public void onClick(DialogInterface dialog, int which) { 
              Intent intent = new Intent(); 
              intent.setAction(Intent.ACTION_VIEW); 
              intent.setClass(BleActivity.this, activity_set.class); 
              startActivity(intent);            
              }                 
          })
          .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {   

          @Override   
          public void onClick(DialogInterface dialog, int which) {   
          }   
     }).show(); 

}     
   
    private CompoundButton.OnCheckedChangeListener chklistener = new  CompoundButton.OnCheckedChangeListener(){
    	// Fires for the button being unchecked as well as for the one being checked. Each call
    	// rebuilds the plotted list from data, so running twice gives the same result.
    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
    		if(data1.isChecked()){
    			// The first argument follows the status codes used below: 0 before meals, 1 after,
    			// 3 syrup.
    			Scope.showData(0, 1);
	       		 Scope.showData(1, 1);
	       		 Scope.showData(2, 1);
	       		 Scope.showData(3, 1);		       		
    		 }
    		 if(data2.isChecked()){
    			 Scope.showData(0, 1);
	       		 Scope.showData(1, 0);
	       		 Scope.showData(2, 0);
	       		 Scope.showData(3, 0);
    		 }
    		 if(data3.isChecked()){   
    			 Scope.showData(0, 0);
	       		 Scope.showData(1, 1);
	       		 Scope.showData(2, 0);
	       		 Scope.showData(3, 0);
    		 }
    		 if(data4.isChecked()){
	       		 Scope.showData(0, 0);
	       		 Scope.showData(1, 0);
	       		 Scope.showData(2, 0);
	       		 Scope.showData(3, 1);
    		 }
    		 
    		 
    		 Scope.clearData();
			 int x =0;
			 // Stops at 500 rows or at the first row with a zero value, whichever comes first.
			 for (int i=0; i<500 && data[i][0]!=0;i++)
			 {
				 if(data1.isChecked()) 
				 {					    			
					// x counts only the rows handed to Scope, so plotted indexes stay contiguous.
					Scope.setData(x++, data[i][7],data[i][0],data[i][1],data[i][2],data[i][3],data[i][4],data[i][5],data[i][6]);
				 }
				 else
				 if(data2.isChecked()){
					 if(data[i][6]==0)
						 Scope.setData(x++, data[i][7],data[i][0],data[i][1],data[i][2],data[i][3],data[i][4],data[i][5],data[i][6]);
				 }
				 else
				 if(data3.isChecked()){
					 if(data[i][6]==1)
						 Scope.setData(x++, data[i][7],data[i][0],data[i][1],data[i][2],data[i][3],data[i][4],data[i][5],data[i][6]);				    			 
				 }
				 else
				 if (data[i][6]>2)
				Scope.setData(x++, data[i][7],data[i][0],data[i][1],data[i][2],data[i][3],data[i][4],data[i][5],data[i][6]);				    		        				    				 			    				 			    			 
			} 
			Scope.DataSort();
			customDrawableView.postInvalidate();    		 
    	} 
    	
    };
    private View.OnClickListener sele_back = new View.OnClickListener(){ //close this page
        public void onClick(View v){
	        finish();          
        }          
    };
    private View.OnClickListener sele_mail = new View.OnClickListener(){ //mail 
        public void onClick(View v){
        	// The id goes into both attachment file names, so it is required before mailing.
        	if(id.equals("")){
        		Message();
        	}else{
	        	  Scope.reDraw();
	        	  customDrawableView.postInvalidate();
	        	  
	        	  ArrayList<Uri> imageUris = new ArrayList<Uri>();	        	      	
	        	  Intent emailIntent = new Intent();	        	  
	        	  //Define the intent to transmit
	        	  emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);	        	  
	        	  // Empty recipient, left for the user to fill in within the mail app.
	        	  String [] edd = {""};
	        	  // define eMail receiver, title and text
	        	  emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, edd);
	        	  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,Display[lang][0] );
	        	  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Display[lang][1]);  
	        	  
	        	  File sdcard = Environment.getExternalStorageDirectory();
	   		      File source = new File(SD_PATH+FILE_PATH, "Revive Report.txt");
	   		      File dest = new File(SD_PATH+FILE_PATH,"Revive Report-"+id+".txt");
	   		      // The result of renameTo is ignored. The attachment points at dest either way.
	   		      source.renameTo(dest);

	   		      emailIntent.setType("text/plain");   
		          BleActivity.this.getScreen();
		          File file = new File(sdcard, "revive-"+id+".jpg"); 
		          // This second setType replaces text/plain, so the intent goes out as image/jpeg.
		          emailIntent.setType("image/jpeg");
		          imageUris.add( Uri.parse("file://" + file.getAbsolutePath()) );
		          imageUris.add( Uri.parse("file://" + dest.getAbsolutePath()) );
		          
	        	  //Import multiple attachments path to the attachment list
	        	  emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
	        	  
	        	  //let the user choose an application to send with
	        	  startActivity(Intent.createChooser(emailIntent, Display[lang][2]));		       
        		}
        }
    };
    private View.OnClickListener sele_seek = new View.OnClickListener(){ //pick a date
        public void onClick(View v){
        	   showDialog(999);    
          }               
    };   

    private DatePickerDialog.OnDateSetListener myDateListener = new  //to select date and scope to show
    	DatePickerDialog.OnDateSetListener(){ 
    public void onDateSet(DatePicker view, int year,
    		int monthOfYear, int dayOfMonth){   
				// The picker's month is zero-based, hence +1. The year is passed in full, as Read
				// stores it in the rows.
				Scope.seekDate("指定" +
					year +
					"年"+(monthOfYear + 1) +
					"月"+dayOfMonth +
					"日的資料",year,(monthOfYear+1), dayOfMonth); 
				customDrawableView.postInvalidate();
    		}             	
    	};      
}
