/*
 * Shows one row per document, with its name and a thumbnail. A PDF path gets a fixed icon; any
 * other path gets a bitmap decoded off the UI thread and stored in an LRU cache keyed by path.
 * Each thumbnail view is tagged with its path. When a background decode finishes, it looks the
 * view up in the list by that tag, so a row recycled for another path never receives the old
 * image. names and paths are parallel lists indexed by row position.
 */
package com.valrebex.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yashuaapp.valrebex.R;

import java.io.File;
import java.util.List;

public  final class FaxDocAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Static, so each new adapter replaces the inflater used by every instance.
     */
    private static LayoutInflater inflater=null;
    public List<String> names;  
    public  List<String> paths;  

    /**
     * Reassigned on each getView call and only used within that call.
     */
    private ViewHolder holder;
    private LruCache<String, BitmapDrawable> thumbnailCache;
    ListView listView;
    
    public FaxDocAdapter(Activity activity,List<String> names,List<String> paths,ListView listView) {
        this.activity = activity;
        this.names = names ;
        this.paths = paths ;
        this.listView = listView;
        inflater = (LayoutInflater)activity.
            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //初始化缓存图片的空间大小,最大是程序最大可用内存的1/8
        int maxSize = (int) Runtime.getRuntime().maxMemory() / 8; //device maximum available memory
        //覆写LruCache的sizeOf方法，设置每张图片的大小。当存入的图片超过了设定的缓存最大值，会自动使用LRU算法抛弃最近最少使用的缓存图片
        thumbnailCache = new ThumbnailCache(this, maxSize);
    }

    public int getCount() {
        // The count comes from names, so paths must hold at least as many entries.
        return names.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the document name.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View vi = convertView;
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.adddoc_item, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) vi.findViewById(R.id.list_image);
            holder.title = (TextView) vi.findViewById(R.id.title);
            vi.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) vi.getTag();
        }
        holder.title.setText(names.get(position));  
        String path = paths.get(position);
        // The path tag is set before the image is chosen, because onPostExecute finds this view
        // through it.
        holder.thumbnail.setTag(path);
        // Any path containing ".pdf" in any case gets the fixed icon and is never decoded.
        if(path.toLowerCase().contains(".pdf"))
        {
        	 holder.thumbnail.setImageResource(R.drawable.pdf);
        }
        else if(thumbnailCache.get(path) != null)//如果缓存存在就直接设置图片
        {
        	holder.thumbnail.setImageDrawable(thumbnailCache.get(path));
        }
        else //如果不存在，则在后台开启线程读取图片
        { 	
            // A recycled row must not keep showing the previous row's picture meanwhile.
            holder.thumbnail.setImageDrawable(null);
            ThumbnailTask task = new ThumbnailTask();
            // Each uncached row starts its own task. If a row is shown again before its decode
            // finishes, a second decode of the same path can start.
            task.execute(path); 
        }
        return vi;
    }
    
    private final class ViewHolder 
    {
        TextView title;
        ImageView thumbnail;
    }  
    
    /** 这是一个异步处理类，在后台开启一个线程完成对图片读取，读取完后填充到对应列表元素的imageView处*/ 
    final class ThumbnailTask extends AsyncTask<String,Void,BitmapDrawable>  
    {   

        /**
         * Kept in a field so that onPostExecute, which only receives the drawable, can find the
         * matching view.
         */
        private String path;  
          
        protected BitmapDrawable doInBackground(String... params) 
        {  
            path = params[0];  
            File file = new File(path);
            int angle = FaxUtils.getExifRotation(file.getAbsolutePath());
            BitmapFactory.Options options = new BitmapFactory.Options();// 修改分辨率
            // A sample size of 2 halves each dimension. For example, a 4000x3000 photo decodes to
            // 2000x1500, a quarter of the pixels.
            options.inSampleSize = 2;
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            
            bmp = FaxUtils.rotateBitmap(angle,bmp);
            BitmapDrawable thumb = new BitmapDrawable(listView.getResources(), bmp); 
            // Stores the thumbnail only if the path is not cached yet, so when two tasks decode
            // the same path, the first one stored stays.
            if (thumbnailCache.get(path) == null) //缓存不存在则添加进缓存
                thumbnailCache.put(path, thumb);  
            
            return thumb;  
        }  
          
        protected void onPostExecute(BitmapDrawable thumb)
        {     
            // Returns null once no row in the list carries this path as its tag, and then the
            // result is not applied.
            ImageView thumbnailView = (ImageView)listView.findViewWithTag(path);
            if(thumbnailView!=null && thumb!=null)
                thumbnailView.setImageDrawable(thumb);
        }  
    } 
}
