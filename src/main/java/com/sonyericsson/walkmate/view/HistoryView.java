package com.sonyericsson.walkmate.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.model.database.WalkmateDataBase;
import com.sonyericsson.walkmate.utils.DateUtils;
import com.sonyericsson.walkmate.utils.MarketHelper;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

/**
 * Custom view that paints one bar per day for the last 30 days and drives the history labels,
 * scale and mean-bar layouts found in the hosting activity.
 */
public class HistoryView extends View {

	public HistoryView(Activity activity) {
		// The view is built on the application context, and the activity is kept separately so its
		// layout can be searched with findViewById.
		super(activity.getApplicationContext());
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		mainTabActivity = activity;
		millisToday = DateUtils.getMillisToday();
		mirrorMatrix = new Matrix();
		mirrorMatrix.setValues(mirrorMatrixValues);

		// Database reads run off the UI thread. Every view field stays null until onPostExecute
		// runs, which is why later methods check for null before touching them.
		new AsyncTask<Void, Void, Void>() {
			int stepsToday = 0;

			@Override
			protected Void doInBackground(Void... params) {
				// The returned instance is not used; the call is kept ahead of the static queries
				// below.
				WalkmateDataBase.getInstance(activity.getApplicationContext());
				monthData = WalkmateDataBase.getStepsForLastMonth();
				stepsToday = WalkmateDataBase.getStepsForToday();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Order matters: initializeHistoryTab writes to the views that
				// initializeAttributes looks up.
				initializeAttributes();
				initializeHistoryTab(stepsToday);
			}
		}.execute();

		// This runs synchronously in the constructor, so l_historybars must already be in the
		// activity's layout when the view is created.
		if (marketHelper.isReverseWriting()) {
			RelativeLayout lScaleBackground = (RelativeLayout) activity
					.findViewById(R.id.l_historybars);
			BitmapDrawable scaleBackground = new BitmapDrawable(
					mirrorBitmapOnY(R.drawable.scale_history));
			lScaleBackground.setBackgroundDrawable(scaleBackground);
		}
	}

	/**
	 * Calculates the scale for every tab and draws it.
	 */
	private void calculateScale() {
		// The scale starts at 10000 and grows in SCALE_STEPS increments until it covers the best
		// day. With a step of 5000 and a best day of 23000, scaleMax becomes 25000.
		biggestNumberOfSteps = calculateBiggestNumberOfSteps();
		scaleMax = WalkmateConstants.getHEALTH_GOAL();
		// scaleMax never drops below 10000 here, so calculateHeight never divides by zero after
		// this runs.
		while (scaleMax < biggestNumberOfSteps) {
			scaleMax += WalkmateConstants.getSCALE_STEPS();
		}

		// The first tick label; ticks two to four are its multiples. The top tick is scaleMax /
		// 1000. In the example above, scaleMin is 5 and the labels read 5, 10, 15, 20, 25 followed
		// by the K suffix.
		scaleMin = scaleMax / WalkmateConstants.getSCALE_STEPS();

		tvYscaleOne.setText(Integer.toString(scaleMin) + WalkmateConstants.getK_SCALE());
		int aux = scaleMin + scaleMin;
		tvYscaleTwo.setText(Integer.toString(aux) + WalkmateConstants.getK_SCALE());
		aux += scaleMin;
		tvYscaleThree.setText(Integer.toString(aux) + WalkmateConstants.getK_SCALE());
		aux += scaleMin;
		tvYscaleFour.setText(Integer.toString(aux) + WalkmateConstants.getK_SCALE());
		tvYscaleFive.setText(Integer.toString(scaleMax / 1000) + WalkmateConstants.getK_SCALE());

	}

	/**
	 * Returns the biggest number of steps from last month.
	 */
	private int calculateBiggestNumberOfSteps() {
		int result = 0;
		// Only the first 30 of the 31 rows in monthData are scanned.
		for (int i = 0; i < LAST_MONTH_NUMBER_OF_DAYS; i++) {
			if (monthData[i][STEPS] > result) {
				result = monthData[i][STEPS];
			}
		}
		return result;
	}

	/**
	 * Does the initializations for the history tab.
	 * 
	 * @param stepsToday
	 *            The number of steps from today.
	 */
	private void initializeHistoryTab(int stepsToday) {
		// Null until initializeAttributes has run.
		if (tvStepsTodayCounter != null) {
			if (stepsToday >= WalkmateConstants.getHEALTH_GOAL()) {
				tvStepsTodayCounter.setTextColor(getResources().getColor(
						R.color.green));
			} else {
				tvStepsTodayCounter.setTextColor(getResources().getColor(
						R.color.white));
			}
			tvStepsTodayCounter.setText(Integer.toString(stepsToday));
		}
		// This runs in the background, so the monthlyAverage read a few lines below still holds
		// its earlier value until the task moves the mean bar to the new one.
		calculateAndUpdateMonthlyAverage();
		// The scale must be set before the paddings below, because calculateHeight divides by
		// scaleMax.
		calculateScale();
		updateXscale();

		imHistoryMeanWhiteBar = (ImageView) mainTabActivity
				.findViewById(R.id.im_historywhitemeanbar);
		imHistoryHealthGoalBar = (ImageView) mainTabActivity
				.findViewById(R.id.im_historyhealthgoalbar);

		meanHealthGoalBarLayout.setPadding(0,
				calculateHeight(WalkmateConstants.getHEALTH_GOAL()), 0, 0);
		meanWhiteBarLayout.setPadding(0, calculateHeight(monthlyAverage), 0, 0);
	}

	/**
	 * Puts a 0 before the number if it is a 1 digit number.
	 * 
	 * @param number
	 *            The day in month that is going to be converted to string with
	 *            two digits.
	 */
	private String convert(int number) {
		String auxiliar = Integer.toString(number);
		// For example, 7 becomes "07" and 12 stays "12".
		if (number < 10) {
			auxiliar = "0" + auxiliar;
		}
		return auxiliar;
	}

	/**
	 * Updates the x axis with the days of the last month.
	 */
	private void updateXscale() {
		// Seven labels spaced about five days apart; index 29 is today.
		tvXscaleOne.setText(convert(monthData[0][DAY]));
		tvXscaleTwo.setText(convert(monthData[4][DAY]));
		tvXscaleThree.setText(convert(monthData[9][DAY]));
		tvXscaleFour.setText(convert(monthData[14][DAY]));
		tvXscaleFive.setText(convert(monthData[19][DAY]));
		tvXscaleSix.setText(convert(monthData[24][DAY]));
		tvXscaleSeven.setText(convert(monthData[29][DAY]));
	}

	/**
	 * Updates the number of steps taken today.
	 * 
	 * @param steps
	 *            Number of steps taken today.
	 */
	public void updateStepToday(int steps) {
		// Row 29 holds today's count.
		monthData[WalkmateDataBase.INDEX_TODAY][STEPS] = steps;

		if (tvStepsTodayCounter != null) {
			if (monthData[WalkmateDataBase.INDEX_TODAY][STEPS] >= WalkmateConstants.getHEALTH_GOAL()) {
				tvStepsTodayCounter.setTextColor(getResources().getColor(
						R.color.green));
			} else {
				tvStepsTodayCounter.setTextColor(getResources().getColor(
						R.color.white));
			}
			tvStepsTodayCounter.setText(Integer.toString(monthData[WalkmateDataBase.INDEX_TODAY][STEPS]));
		}

		// The scale only grows here, never shrinks. The tvYscaleOne check skips rescaling until
		// the label views have been found.
		if (monthData[WalkmateDataBase.INDEX_TODAY][STEPS] > scaleMax && tvYscaleOne != null) {
			calculateScale();
		}
		drawHistoryBars();
		invalidate();

	}

	/**
	 * Is called every time the day changes
	 */
	public void dayChanged() {
		// Reloads the data but reuses the views already found, since initializeAttributes is not
		// called again.
		new AsyncTask<Void, Void, Void>() {
			int stepsToday;

			@Override
			protected Void doInBackground(Void... params) {

				monthData = WalkmateDataBase.getStepsForLastMonth();
				stepsToday = WalkmateDataBase.getStepsForToday();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				initializeHistoryTab(stepsToday);
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Draws a bar.
	 * 
	 * @param paintColor
	 *            The colour of the bar.
	 * @param left
	 *            The position in x axis of the left side of the rect.
	 * @param top
	 *            The position in y axis of the top side of the rect.
	 * @param right
	 *            The position in x axis of the right side of the rect.
	 * @param bottom
	 *            The position in y axis of the bottom side of the rect.
	 */
	private void drawBar(int paintColor, int left, int top, int right,
			int bottom) {
		paint.setColor(getResources().getColor(paintColor));
		canvas.drawRect(left, top, right, bottom, paint);
	}

	/**
	 * Calculates the height a bar must have.
	 * 
	 * @param steps
	 *            The number of steps we want to calculate the height for.
	 * @return The height the bar has to have.
	 */
	private int calculateHeight(int steps) {
		// Returns a y coordinate, not a length: the bottom line minus the bar height minus an
		// offset. With 200 px, 5000 steps and a scaleMax of 10000, the bar is 100 px tall. Integer
		// division truncates.
		int height = (WalkmateConstants.getNUMBER_PX_TO_DRAW_BARS() * steps) / scaleMax;
		return WalkmateConstants.getHISTORY_BOTTOM_LINE_Y_AXIS_VALUE() - height - WalkmateConstants.getHISTORY_MAGIC_NUMBER_TO_CALCULATE_HEIGHT();
	}

	/**
	 * Calculates the height a bar shadow must have.
	 * 
	 * @param steps
	 *            The number of steps we want to calculate the height for.
	 * @return The height the bar shadow has to have.
	 */
	private int calculateShadowHeight(int steps) {
		int height = (WalkmateConstants.getNUMBER_PX_TO_DRAW_SHADOW_BARS() * steps) / scaleMax;
		// Shadows hang below the bottom line, so the height is added rather than subtracted.
		return WalkmateConstants.getHISTORY_BOTTOM_LINE_Y_AXIS_VALUE() + height + WalkmateConstants.getHISTORY_MAGIC_NUMBER_TO_CALCULATE_SHADOW_HEIGHT();
	}

	/**
	 * Draws all the bars from this month.
	 */
	private void drawHistoryBars() {
		// canvas is only set in onDraw. A call made before the first draw paints nothing, and
		// invalidate() brings the bars in later.
		if (canvas != null) {
			for (int pos = 0; pos < LAST_MONTH_NUMBER_OF_DAYS; pos++) {
				// Days with no steps get no bar.
				if (monthData[pos][STEPS] != 0) {
					int left;
					if (marketHelper.isReverseWriting()) {
						// Mirrored slots: pos 0 lands in slot 30 and pos 29 in slot 1, so slot 0
						// stays empty.
						left = (WalkmateConstants.getHISTORY_BAR_WIDTH() * (LAST_MONTH_NUMBER_OF_DAYS - pos))
								+ (WalkmateConstants.getHISTORY_PX_BETWEEN_BARS() * (LAST_MONTH_NUMBER_OF_DAYS - pos))
								+ getResources()
										.getInteger(
												R.integer.history_x_axis_first_bar);
					} else {
						left = (WalkmateConstants.getHISTORY_BAR_WIDTH() * pos)
								+ (WalkmateConstants.getHISTORY_PX_BETWEEN_BARS() * pos)
								+ getResources()
										.getInteger(
												R.integer.history_x_axis_first_bar);
					}

					int top = calculateHeight(monthData[pos][STEPS])
							+ WalkmateConstants.getHISTORY_MAGIC_NUMBER_TO_CALCULATE_Y1();
					int topShadow = calculateShadowHeight(monthData[pos][STEPS]);

					int right = left + WalkmateConstants.getHISTORY_BAR_WIDTH();

					// Days at or above the goal are drawn green, all others white.
					if (monthData[pos][STEPS] >= WalkmateConstants.getHEALTH_GOAL()) {
						// green bars
						drawBar(R.color.green_front_health_goal_actual, left,
								top, right,
								WalkmateConstants.getHISTORY_BOTTOM_LINE_Y_AXIS_VALUE());

						// green bars shadows
						drawBar(
								R.color.green_history_shadow,
								left,
								WalkmateConstants.getHISTORY_BOTTOM_LINE_Y_AXIS_VALUE() + WalkmateConstants.getHISTORY_MAGIC_NUMBER_TO_ADJUST_Y1(),
								right, topShadow);
					} else {
						// white bars
						drawBar(R.color.white, left, top, right,
								WalkmateConstants.getHISTORY_BOTTOM_LINE_Y_AXIS_VALUE());

						// white bars shadows
						drawBar(
								R.color.white_history_shadow,
								left,
								WalkmateConstants.getHISTORY_BOTTOM_LINE_Y_AXIS_VALUE() + WalkmateConstants.getHISTORY_MAGIC_NUMBER_TO_ADJUST_Y1(),
								right, topShadow);
					}
				}
			}
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		drawHistoryBars();
		// A day rollover is detected on redraw. millisToday is updated first so the reload fires
		// only once per change.
		if (millisToday != DateUtils.getMillisToday()) {
			millisToday = DateUtils.getMillisToday();
			dayChanged();
		}
	}

	/**
	 * Calculates the monthly average and displays it in the history tab screen.
	 */
	public void calculateAndUpdateMonthlyAverage() {
		new AsyncTask<Void, Void, Void>() {
			// Elements 0 to 2 of today are passed to getStepsByMonth in that order.
			int[] today = null;

			@Override
			protected Void doInBackground(Void... params) {
				today = DateUtils.getDateToday();
				monthlyAverage = WalkmateDataBase.getStepsByMonth(today[0],
						today[1], today[2]);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (tvMonthlyAverageCounter != null) {
					tvMonthlyAverageCounter.setText(Integer.toString(monthlyAverage));
					meanWhiteBarLayout.setPadding(0, calculateHeight(monthlyAverage), 0, 0);
				}
			}
		}.execute();

	}

	/**
	 * Get all the references of the attributes for the history tab from the
	 * main desktop layout.
	 */
	private void initializeAttributes() {
		tvStepsTodayCounter = (TextView) mainTabActivity
				.findViewById(R.id.tv_history_steps_counter);
		tvMonthlyAverageCounter = (TextView) mainTabActivity
				.findViewById(R.id.tv_history_monthly_average_counter);
		tvMonthlyAverageLabel = (TextView) mainTabActivity
				.findViewById(R.id.tv_history_monthly_average_label);
		tvHistoryGoalCounter = (TextView) mainTabActivity
				.findViewById(R.id.tv_history_health_goal_counter);
		tvHistoryGoalLabel = (TextView) mainTabActivity
				.findViewById(R.id.tv_history_health_goal_label);
		tvYscaleOne = (TextView) mainTabActivity
				.findViewById(R.id.tv_yscalehistory_one);
		tvYscaleTwo = (TextView) mainTabActivity
				.findViewById(R.id.tv_yscalehistory_two);
		tvYscaleThree = (TextView) mainTabActivity
				.findViewById(R.id.tv_yscalehistory_three);
		tvYscaleFour = (TextView) mainTabActivity
				.findViewById(R.id.tv_yscalehistory_four);
		tvYscaleFive = (TextView) mainTabActivity
				.findViewById(R.id.tv_yscalehistory_five);
		tvXscaleOne = (TextView) mainTabActivity
				.findViewById(R.id.tv_xscalehistory_first);
		tvXscaleTwo = (TextView) mainTabActivity
				.findViewById(R.id.tv_xscalehistory_second);
		tvXscaleThree = (TextView) mainTabActivity
				.findViewById(R.id.tv_xscalehistory_third);
		tvXscaleFour = (TextView) mainTabActivity
				.findViewById(R.id.tv_xscalehistory_fourth);
		tvXscaleFive = (TextView) mainTabActivity
				.findViewById(R.id.tv_xscalehistory_fifth);
		tvXscaleSix = (TextView) mainTabActivity
				.findViewById(R.id.tv_xscalehistory_sixth);
		tvXscaleSeven = (TextView) mainTabActivity
				.findViewById(R.id.tv_xscalehistory_seventh);
		meanWhiteBarLayout = (RelativeLayout) mainTabActivity
				.findViewById(R.id.l_historymeanwhitebar);
		meanHealthGoalBarLayout = (RelativeLayout) mainTabActivity
				.findViewById(R.id.l_historyhealthgoalbar);

		// Slides the mean line in from a resource-defined x offset back to 0 over two seconds.
		meanLineAnimation = new TranslateAnimation(getResources().getInteger(
				R.integer.meanHealthGoalBar_from_x), 0, 0, 0);
		meanLineAnimation
				.setDuration(2000L);

	}

	/**
	 * Updates the labels for the meanAverageBar and the goalBar after a press
	 * on the mean bar.
	 */
	public void updateUI() {
		/*
		 * TODO: Refactor this.
		 */
		if (tvHistoryGoalLabel != null) {

			// Each press flips between two states, decided by whether the goal label is currently
			// shown.
			if (tvHistoryGoalLabel.isShown()) {
				tvHistoryGoalLabel.setVisibility(View.INVISIBLE);
				tvMonthlyAverageLabel.setVisibility(View.VISIBLE);
				tvHistoryGoalCounter.setVisibility(View.INVISIBLE);
				tvMonthlyAverageCounter.setVisibility(View.VISIBLE);
				meanHealthGoalBarLayout.setPadding(0, calculateHeight(WalkmateConstants.getHEALTH_GOAL()), 0, 0);
				imHistoryMeanWhiteBar.setVisibility(View.VISIBLE);
				imHistoryHealthGoalBar.setVisibility(View.INVISIBLE);
				// needed to make new assignations for the animation to work
				// good.
				imHistoryMeanWhiteBar.setAnimation(meanLineAnimation);
			} else {
				tvHistoryGoalLabel.setVisibility(View.VISIBLE);
				tvMonthlyAverageLabel.setVisibility(View.INVISIBLE);
				tvHistoryGoalCounter.setVisibility(View.VISIBLE);
				tvMonthlyAverageCounter.setVisibility(View.INVISIBLE);
				meanWhiteBarLayout.setPadding(0, calculateHeight(monthlyAverage), 0, 0);
				imHistoryMeanWhiteBar.setVisibility(View.INVISIBLE);
				imHistoryHealthGoalBar.setVisibility(View.VISIBLE);
				// needed to make new assignations for the animation to work
				// good.
				imHistoryHealthGoalBar.setAnimation(meanLineAnimation);
			}
			meanLineAnimation.start();

		}
	}

	/**
	 * Mirrors the given Bitmap.
	 * 
	 * @param resourceId
	 *            The resource id of the image to mirror.
	 * @return the mirrored bitmap.
	 */
	private Bitmap mirrorBitmapOnY(int resourceId) {
		Bitmap original = BitmapFactory.decodeResource(getResources(),
				resourceId);
		// The matrix has -1 in its x-scale slot, which flips the bitmap left to right. Filtering
		// smooths the scaled result.
		return Bitmap.createBitmap(original, 0, 0, original.getWidth(),
				original.getHeight(), mirrorMatrix, true);
	}

	/**
	 * monthData has 31 rows, but only this many are read or drawn.
	 */
	private static final int LAST_MONTH_NUMBER_OF_DAYS = 30;
	// vector indexes
	private static final int DAY = 0, STEPS = 1;

	// objects needed to layout mean bars

	/** label for the history goal bar. */
	private TextView tvHistoryGoalLabel;
	/** label for monthly average. */
	private TextView tvMonthlyAverageLabel;

	/** layout for history bar bellow. */
	private RelativeLayout meanHealthGoalBarLayout;
	/** layout for history white bar above. */
	private RelativeLayout meanWhiteBarLayout;

	/** imageView to show the history health goal bar. */
	private ImageView imHistoryHealthGoalBar;
	/** imageView to show the history mean white bar. */
	private ImageView imHistoryMeanWhiteBar;
	/** contains the animation for the mean lines. */
	private Animation meanLineAnimation = null;

	// Ribbon attributes
	/** Helper for ribbon bar. */
	MarketHelper marketHelper = new MarketHelper();

	/** contains the day and the number of steps for the last month. */
	private int[][] monthData = new int[31][2];

	private TextView tvStepsTodayCounter, tvMonthlyAverageCounter,
			tvHistoryGoalCounter;
	/**
	 * TextView for y scale values.
	 */
	private TextView tvYscaleOne, tvYscaleTwo, tvYscaleThree, tvYscaleFour,
			tvYscaleFive;
	/**
	 * TextView for x scale values days.
	 */
	private TextView tvXscaleOne, tvXscaleTwo, tvXscaleThree, tvXscaleFour,
			tvXscaleFive, tvXscaleSix, tvXscaleSeven;
	/**
	 * Starts at the health goal, so heights can be computed before calculateScale first runs.
	 */
	private int scaleMax = WalkmateConstants.getHEALTH_GOAL(), scaleMin, biggestNumberOfSteps;

	/** The monthly average step count for the current month. */
	private int monthlyAverage;

	/**
	 * The canvas from the most recent onDraw.
	 */
	private Canvas canvas;
	/**
	 * paint my own bars in canvas.
	 */
	private Paint paint;

	/** The main tab activity. */
	private Activity mainTabActivity;

	/** Miliseconds of today's day */
	private long millisToday = 0;

	/** Values needed to mirror an image on Y axis. */
	private final float[] mirrorMatrixValues = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };

	/** Used to mirror a bitmap on Y axis. */
	private Matrix mirrorMatrix = null;
}
