package net.selvarel;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 闪烁效果控制类
 */

public class ShimmerDrawer {
    private boolean shimmering;
    private  boolean enabled;
    private View view;
    private Paint paint;
    private int baseColor;
    private int reflectionColor;

    private float progress;
    private Matrix gradientMatrix;
    private LinearGradient gradient;
    private SetupCallback  setupCallback;

    public ShimmerDrawer(View view,Paint paint,AttributeSet attrs){
        this.view = view;
        this.paint = paint;
        this.loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs){
        reflectionColor = Color.WHITE;

        if(attrs != null) {
            TypedArray a  = view.getContext().obtainStyledAttributes(attrs,ShimmerResources.Styleable.ShimmerView,0,0);
            if(a != null) {
                try {
                    reflectionColor = a.getColor(ShimmerResources.Styleable.ShimmerView_reflectionColor, Color.WHITE);
                }catch(Exception e){
                    Log.e("ShimmerTextView", "Error while creating the view:", e);
                }finally {
                    a.recycle();
                }
            }
        }
        this.gradientMatrix = new Matrix();

    }

    /**
     * 闪烁反射效果
     */
    private void createGradient() {
        gradient = new LinearGradient(
                -view.getWidth(), 0,
                0, 0,
                new int[] { baseColor, reflectionColor, baseColor },
                new float[] { 0, 0.5f, 1 },
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

     public void start(){
         createGradient();
         if (!shimmering) {
             shimmering = true;
             if (setupCallback != null) {
                 setupCallback.onSetup(view);
             }
         }
     }

     public void setEnabled(boolean enabled){
        this.enabled = enabled;
     }

     public float getProgress(){
        return this.progress;
     }

     public void setProgress(float progress){
        this.progress = progress;
        this.view.invalidate();
     }

     public boolean isShimmering(){
        return this.shimmering;
     }

     public int getReflectionColor(){
        return this.reflectionColor;
     }

     public void setReflectionColor(int reflectionColor){
        this.reflectionColor = reflectionColor;
        if(shimmering){
            createGradient();
        }
     }

     public int getBaseColor(){
        return this.baseColor;
     }

     public void setBaseColor(int baseColor){
        this.baseColor = baseColor;
        if(shimmering){
            createGradient();
        }
     }

     public void setSetupCallback(SetupCallback callback) {
        this.setupCallback = callback;
     }

     public void updateShader(){
         if(enabled){
             if(paint.getShader()==null){
                paint.setShader(gradient);
             }
             gradientMatrix.setTranslate(progress * 2,0);
             gradient.setLocalMatrix(gradientMatrix);
         }else{
             paint.setShader(null);
         }
     }
    public interface SetupCallback {
        public void onSetup(View view);
    }
}
