/*
 * Compound view that inflates the nutrition layout into itself and shows nine nutrient values,
 * each given as a percentage, as the progress of a CircleView. Each public setter hands its value
 * to bindItem for its own view.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torsalia.R;

public class NutritionView extends FrameLayout {

    @Bind(R.id.nutrition_protein) CircleView mProtein;

    @Bind(R.id.nutrition_fiber) CircleView mFiber;

    @Bind(R.id.nutrition_carbs) CircleView mCarbs;

    @Bind(R.id.nutrition_calcium) CircleView mCalcium;

    @Bind(R.id.nutrition_vitamin_c) CircleView mVitaminC;

    @Bind(R.id.nutrition_vitamin_a) CircleView mVitaminA;

    @Bind(R.id.nutrition_saturated_fat) CircleView mSaturatedFat;

    @Bind(R.id.nutrition_sugar) CircleView mSugar;

    @Bind(R.id.nutrition_sodium) CircleView mSodium;


    public NutritionView(Context context) {
        this(context, null);
    }

    public NutritionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with this view as its parent before ButterKnife.bind, because
        // binding looks up the nine views by id and needs them to exist.
        inflate(context, R.layout.layout_nutrition, this);
        ButterKnife.bind(this);
    }

    public void setProtein(double protein) {
        bindItem(mProtein, protein);
    }

    public void setFiber(double fiber) {
        bindItem(mFiber, fiber);
    }

    public void setCarbs(double carbs) {
        bindItem(mCarbs, carbs);
    }

    public void setCalcium(double calcium) {
        bindItem(mCalcium, calcium);
    }

    public void setVitaminA(double vitaminA) {
        bindItem(mVitaminA, vitaminA);
    }

    public void setVitaminC(double vitaminC) {
        bindItem(mVitaminC, vitaminC);
    }

    public void setSaturatedFat(double satFat) {
        bindItem(mSaturatedFat, satFat);
    }

    public void setSugar(double sugar) {
        bindItem(mSugar, sugar);
    }

    public void setSodium(double sodium) {
        bindItem(mSodium, sodium);
    }

    /**
     * Converts a percentage into a fraction capped at 1: 45 gives 0.45 and 150 gives 1. Only the
     * upper end is capped.
     */
    private void bindItem(CircleView view, double percent) {
        view.setProgress((float) Math.min(1, percent / 100));
    }
}
