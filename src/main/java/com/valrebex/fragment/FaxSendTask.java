/*
 * Sends the fragment's merged document as one fax to the number typed in the phone field, and
 * reports the outcome to the fragment's handler as a message code. On success it fills the shared
 * send record with the date and the returned order id, marks the record pending (-1), resets the
 * retry counter and posts message 1. A number-format error posts message 2. Any other error
 * restarts the send through startSend; once the retries run out, it stores the error text and
 * posts message 3.
 */
package com.valrebex.fragment;

import android.util.Log;

import com.valrebex.tools.FaxUtils;
import com.phaxio.a_2;
import com.phaxio.exception.PhaxioException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class FaxSendTask implements Runnable
{
    final SendFaxFragment fragment;

   FaxSendTask(SendFaxFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    public final void run()
    {
        List<String> numbers = new ArrayList<String>();
        String num = fragment.phoneInput.getText().toString();
        Log.e("number",num);
        numbers.add(num);

        ArrayList<File> files = new ArrayList<File>();
        File mergedFile = fragment.mergeFiles();
        // The record keeps the merged file's absolute path, and the upload list is built again
        // from that stored path.
        fragment.sendRecord.filePath = mergedFile.getAbsolutePath();
        files.add(new File(fragment.sendRecord.filePath));
        try
        {
            fragment.sendRecord.data = SendFaxFragment.currentDate();
            fragment.sendRecord.orderId = a_2.a(numbers, files);
            fragment.sendRecord.status = -1;
            // The counter goes back to zero so that a later send starts a new retry sequence.
            fragment.retryCount = 0;
            fragment.threadHandler.sendEmptyMessage(1);
        }
        catch (PhaxioException e)
        {
            e.printStackTrace();
            Log.e("e",e.toString());
            if (e.toString().contains(
                    "Phone number is not formatted"))
            {
                fragment.threadHandler.sendEmptyMessage(2);
            }
            else 
            	{
            	// On repeated failures retryCount goes 1, 2, 3, 4. That is five attempts in all
            	// before message 3. The switch below happens on the third failure.
            	if(fragment.retryCount<4)
            		{
            		 fragment.retryCount=fragment.retryCount+1;
            		 if(fragment.retryCount == 3)
                     {
                     	//old to new
                    	 FaxUtils.setUseNew(fragment.getActivity());
                     	com.phaxio.c.h = 2;
                     }
                     fragment.startSend(fragment.pageCount);
            		}
            	else {
            		// Removes the exception class prefix, so only the message text is saved as the
            		// record's error info.
            		fragment.sendRecord.errorInfo = e.toString().replace("com.phaxio.exception.PhaxioException:", " ");
                    fragment.threadHandler.sendEmptyMessage(3);
				}
					
            	}
           
        }
    }
}
