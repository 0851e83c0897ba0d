/*
 * Lays children out left to right in rows, wrapping when a child would pass the right padding, and
 * reveals content views one per draw pass until the rows exceed maxLines. Views added after the
 * first wait in pendingViews; onDraw moves one into the layout before the last child, and the
 * layout that follows recounts rows into currentLine. Once rows overflow, onDraw sends the last
 * content view back to the queue and attaches the ellipse view, whose size is set to the number of
 * queued views. setEllipseView must be called before a second addView, since updateEllipseSize
 * reads ellipseView.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.EllipseView;
import resources.Dimens;

import java.util.LinkedList;
import java.util.Queue;

public class EllipseFlowLayout extends ViewGroup{
    
    /**
     * Views waiting to be shown, in arrival order; its size is the number passed to the ellipse
     * view.
     */
    private Queue<View> pendingViews = new LinkedList<>();
    
    private EllipseView ellipseView;
    
    private View ellipseChild;
    
    private int horizontalSpacing;
    private int verticalSpacing;
    
    /**
     * Row count from the latest onLayout, starting at 1; onDraw reads it to decide whether to
     * reveal or trim.
     */
    private int currentLine;
    
    private int maxLines = -1;
    
    /**
     * True until attachEllipseView runs; while false, onDraw reveals no more pending views, and
     * removeAllViews sets it back.
     */
    private boolean ellipseAttached = true;
    
    public EllipseFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipseFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        readDimensions();
    }
    
    private void attachEllipseView(){
        // Clearing the flag first means later draws neither reveal more views nor attach the
        // ellipse again.
        ellipseAttached = false;
        
        //check the parent
        if(ellipseChild.getParent() != null) {
            ((ViewGroup)ellipseChild.getParent()).removeView(ellipseChild);
        }
        
        // Removing it from any parent first avoids adding a view that already has one;
        // super.addView appends it after all content views.
        super.addView(ellipseChild);
    }
    
    private void readDimensions(){
        
        // ViewGroup skips onDraw by default, and the reveal-and-trim logic runs there.
        setWillNotDraw(false);
        
        horizontalSpacing = getResources().getDimensionPixelSize(Dimens.horizontalSpacing);
        verticalSpacing = getResources().getDimensionPixelSize(Dimens.verticalSpacing);
    }
    
    @Override
    public void addView(View child) {
        // Only the first child goes straight into the layout; the index -1 from getChildCount() -
        // 1 makes ViewGroup append it.
        if(getChildCount() == 0) {
            //this is the ellipse view
            addView(child, getChildCount() - 1);
        } else {
            //this is any other view, add to pending
            pendingViews.add(child);
            updateEllipseSize();
        }
    } 
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if(currentLine <= maxLines) {
            
            //add another pending view if available
            if(pendingViews.isEmpty() || !ellipseAttached) {
                return;
            }
            
            View child = pendingViews.remove();
            if(child != null) {
                // Inserting at getChildCount() - 1 keeps the current last child, the ellipse once
                // attached, at the end; the insert triggers another layout and draw, so views
                // appear one pass at a time.
                super.addView(child, getChildCount() - 1);
            }
            
        } else {
            
            //remove the last view before the ellipse
            View emptySpace = getChildAt(getChildCount() - 1);
            // Steps past the ellipse so the view removed is the last content view.
            if(emptySpace == ellipseChild) {
                emptySpace = getChildAt(getChildCount() - 2);
            }
            
            if(emptySpace != null) {
                
                // removeView also deletes the view from pendingViews, so it must run before the
                // view is queued again.
                removeView(emptySpace);
                pendingViews.add(emptySpace);
                updateEllipseSize();
            }
            
            if(ellipseAttached) {
                attachEllipseView();
            }
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {        
        
        final int width = r - l;
        
        final int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        
        int x = paddingLeft;
        int y = paddingTop;
        
        currentLine = 1;
        
        int maxHeight = 0;
        
        for(int i = 0; i < getChildCount(); i++) {
            
            View child = getChildAt(i);
            
            if(child.getVisibility() == View.GONE) {
                continue;
            }
            
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            
            //visible height
            maxHeight = Math.max(childHeight, maxHeight);
            
            
            // Example: width 300, side paddings 10, horizontalSpacing 8, children 100 wide: x goes
            // 10, 118, 226; at 226, 226 + 100 + 10 = 336 > 300, so the third child wraps to x = 10
            // and currentLine becomes 2.
            if(x + childWidth + this.getPaddingRight() > width) {
                
                //move to the next line
                x = this.getPaddingLeft();
                // The next row starts below the tallest child counted so far plus verticalSpacing.
                y = y + maxHeight + verticalSpacing;
                
                //this is a new line
                maxHeight = childHeight;
                
                currentLine++;
            }
            
            child.layout(x, y, x+childWidth, y+childHeight);
            
            x = x + childWidth + horizontalSpacing;
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         
        int tempHeight = 0;
        
        final int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        
        int x = paddingLeft;
        int y = paddingTop;
        
        int mode = MeasureSpec.EXACTLY;
        
        // For an EXACTLY or AT_MOST width spec this resolves to the spec's size.
        int width = ViewGroup.resolveSize( mode, widthMeasureSpec );
        
        for(int i = 0; i < getChildCount(); i++) {
            
            View child = getChildAt(i);
            
            if(child.getVisibility() == View.GONE) {
                continue;
            }
            
            // Children tagged with the Integer View.GONE are left out of measuring, as if gone.
            if(child.getTag() instanceof Integer
                    && ((Integer)child.getTag()) == View.GONE) {
                continue;
            }
            
            child.measure(
                ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width), 
                ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            
            //visible height
            tempHeight = Math.max(h, tempHeight);
            
            // Repeats the row wrapping of onLayout to find where the last row starts.
            if(x + w + this.getPaddingRight() > width) {
                
                //move to the next line
                x = this.getPaddingLeft();
                y = y + tempHeight + verticalSpacing;
                
                //this is a new line
                tempHeight = h;
            }
            
            // After the loop, y is the top of the last row and tempHeight its tallest child; their
            // sum plus bottom padding is the height requested.
            x = x + w + horizontalSpacing;
        }
        
        //set the size.
        setMeasuredDimension(width,
            ViewGroup.resolveSize((y + tempHeight) + this.getPaddingBottom(), heightMeasureSpec));
    }
    
    @Override
    public void removeAllViews() {
        // Resetting the flag lets a fresh set of views be revealed and the ellipse attached again.
        ellipseAttached = true;
        pendingViews.clear();
        super.removeAllViews();
    }
    
    @Override
    public void removeView(View view) {
        // Dropping it from the queue as well keeps a removed view from being revealed later by
        // onDraw.
        pendingViews.remove(view);
        super.removeView(view);
    }
    
    public void setEllipseView(EllipseView view) {
        
        this.ellipseView = view;
        this.ellipseChild = view.getView();
    }
    
    private void updateEllipseSize(){
        
        // Passes the count of held-back views, so three queued views give size 3; throws a
        // NullPointerException if setEllipseView was never called.
        ellipseView.setEllipseSize(pendingViews.size());
    }
    
    /**
     * onDraw compares this with currentLine: up to this many rows it keeps revealing, more rows
     * trigger trimming.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }
}
