package my.mobi.android.apps4u.btfiletransfer.breadcrumb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import breadcrumbs.BreadcrumbView;

import java.io.File;

import my.mobi.android.apps4u.btfiletransfer.R;

/**
 * Breadcrumb bar for the current directory, which starts at the external storage root until
 * navigateTo succeeds.
 */
public class PathBar extends ViewFlipper
{
	private File currentDirectory = null;
	private BreadcrumbView breadcrumb = null;
	private HorizontalScrollView scrollView = null;
	private OnDirectoryChangedListener listener = null;

	public PathBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		currentDirectory = Environment.getExternalStorageDirectory();

		setInAnimation(getContext(), R.anim.fade_in);
		setOutAnimation(getContext(), R.anim.fade_out);

		//Create the RelativeLayout and set it as the active view.
		RelativeLayout rl = new RelativeLayout(getContext());
		rl.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(rl);

		//Create the ScrollView that will hold our breadcrumb.
		//You have to turn off the scroll bars.
		scrollView = new HorizontalScrollView(getContext());
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rllp.alignWithParent = true;
		scrollView.setLayoutParams(rllp);
		// Scroll bars stay hidden while the fading edge still hints at crumbs cut off at either
		// side.
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setHorizontalFadingEdgeEnabled(true);
		rl.addView(scrollView);

		//Create the breadcrumb view and add it.
		breadcrumb = new BreadcrumbView(getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		breadcrumb.setLayoutParams(llp);
		// The breadcrumb gets a reference back to this bar.
		breadcrumb.setNavigationBar(this);
		scrollView.addView(breadcrumb);
	}

	/**
	 * Moves only to an existing directory, but the listener is told of the requested destination
	 * either way, so it must cope with invalid paths and be set before the first call.
	 */
	public boolean navigateTo(final File destination)
	{
		//check whether the directory can be navigated to.
		boolean ret = isNavigable(destination);

		if (ret)
		{
			//set the current directory to the destination.
			currentDirectory = destination;

			//update the breadcrumb.
			breadcrumb.showPath(destination);

			// Posted so the scroll runs after the breadcrumb is laid out with the new path;
			// scrolling now would use the old width.
			scrollView.post(new Runnable()
			{
				@Override
				public void run()
				{
					scrollView.scrollTo(breadcrumb.getWidth(), scrollView.getTop());
				}
			});
		}

		//notify the listener of the requested directory.
		listener.onDirectoryChanged(destination);

		return ret;
	}

	boolean isNavigable(File file)
	{
		// False for missing paths and for regular files.
		boolean ret = file.exists();
		ret &= file.isDirectory();
		return ret;
	}

	public boolean navigateToPath(String newPath)
	{
		return navigateTo(new File(newPath));
	}

	public File getCurrentDirectory()
	{
		return currentDirectory;
	}

	public Drawable getItemBackground()
	{
		Resources res = getResources();
		// A null theme resolves the drawable without theme attributes.
		return res.getDrawable(R.drawable.bg_pathbar_btn, null);
	}

	/**
	 * The method prototype to be implemented by the PathBar user.
	 */
	public interface OnDirectoryChangedListener
	{
		/**
		 * The method to be implemented by the user. Called when the current directory is changed.
		 *
		 * @param newDirectory
		 * 		The directory that was navigated to.
		 */
		void onDirectoryChanged(File newDirectory);
	}

	/**
	 * Sets the listener that will be called when the current directory is changed.
	 *
	 * @param listener
	 * 		  A reference to the listener object.
	 */
	public void setOnDirectoryChangedListener(OnDirectoryChangedListener listener)
	{
		this.listener = listener;
	}
}
