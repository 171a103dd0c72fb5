/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that
 * SpectrumFragment and FragmentSpectrumBinding use. It keeps its data and draws the data set as a
 * line scaled to the axis range, with the grid and the axis labels.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import java.util.List;

public class LineChart extends View {
  private static final int GRID_LINES = 5;

  /**
   * The description and legend are kept but never drawn here, whereas MPAndroidChart draws both by
   * default.
   */
  private final Description description = new Description();
  private final Legend legend = new Legend();
  private final XAxis xAxis = new XAxis();
  private final YAxis axisLeft = new YAxis();
  /**
   * The right axis is never drawn or used for scaling here; MPAndroidChart draws it unless it is
   * disabled.
   */
  private final YAxis axisRight = new YAxis();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private LineData data;
  private boolean dragEnabled = true;

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Description getDescription() {
    return description;
  }

  public Legend getLegend() {
    return legend;
  }

  public XAxis getXAxis() {
    return xAxis;
  }

  public YAxis getAxisLeft() {
    return axisLeft;
  }

  public YAxis getAxisRight() {
    return axisRight;
  }

  public LineData getData() {
    return data;
  }

  public void setData(LineData data) {
    this.data = data;
  }

  /** Touch, drag and zoom are kept as settings; this stand-in draws a fixed view. */
  public void setTouchEnabled(boolean enabled) {}

  public boolean isDragEnabled() {
    return dragEnabled;
  }

  public void setDragEnabled(boolean enabled) {
    this.dragEnabled = enabled;
  }

  public void setScaleEnabled(boolean enabled) {}

  public void setPinchZoom(boolean enabled) {}

  public void setDrawGridBackground(boolean enabled) {}

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Without data nothing is drawn here, whereas MPAndroidChart shows its no-data text for null
    // data.
    if (data == null || data.getDataSet().getEntries().isEmpty()) {
      return;
    }
    List<Entry> entries = data.getDataSet().getEntries();
    float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
    for (Entry e : entries) {
      xMin = Math.min(xMin, e.getX());
      xMax = Math.max(xMax, e.getX());
      yMin = Math.min(yMin, e.getY());
      yMax = Math.max(yMax, e.getY());
    }
    // Only the left axis's set minimum and maximum apply here; MPAndroidChart also honours those
    // set on the x axis.
    if (!Float.isNaN(axisLeft.getAxisMinimum())) yMin = axisLeft.getAxisMinimum();
    if (!Float.isNaN(axisLeft.getAxisMaximum())) yMax = axisLeft.getAxisMaximum();
    float xSpan = xMax > xMin ? xMax - xMin : 1f;
    float ySpan = yMax > yMin ? yMax - yMin : 1f;

    float textSize = 10f * getResources().getDisplayMetrics().density;
    paint.setTextSize(textSize);
    float left = axisLeft.isEnabled() ? paint.measureText("-000.0") + 8 : 8;
    float top = textSize;
    float right = getWidth() - 8;
    float bottom = getHeight() - (xAxis.isEnabled() ? textSize * 2 : 8);
    float width = right - left;
    float height = bottom - top;

    for (int i = 0; i <= GRID_LINES; i++) {
      float fraction = (float) i / GRID_LINES;
      float x = left + fraction * width;
      float y = bottom - fraction * height;
      drawGridLine(canvas, xAxis, x, top, x, bottom);
      drawGridLine(canvas, axisLeft, left, y, right, y);
      if (xAxis.isEnabled()) {
        drawLabel(canvas, xAxis, xMin + fraction * xSpan, x, getHeight() - textSize / 2);
      }
      if (axisLeft.isEnabled()) {
        drawLabel(canvas, axisLeft, yMin + fraction * ySpan, left / 2, y + textSize / 3);
      }
    }

    LineDataSet set = data.getDataSet();
    Path path = new Path();
    for (int i = 0; i < entries.size(); i++) {
      Entry e = entries.get(i);
      float x = left + (e.getX() - xMin) / xSpan * width;
      float y = bottom - (e.getY() - yMin) / ySpan * height;
      if (i == 0) {
        path.moveTo(x, y);
      } else {
        path.lineTo(x, y);
      }
    }
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(set.getColor());
    paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
    canvas.save();
    canvas.clipRect(left, top, right, bottom);
    canvas.drawPath(path, paint);
    canvas.restore();
  }

  private void drawGridLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
    if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) {
      return;
    }
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1f);
    paint.setColor(axis.getGridColor());
    canvas.drawLine(x1, y1, x2, y2, paint);
  }

  private void drawLabel(Canvas canvas, AxisBase axis, float value, float x, float y) {
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(axis.getTextColor());
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(axis.getValueFormatter().getFormattedValue(value), x, y, paint);
  }
}
