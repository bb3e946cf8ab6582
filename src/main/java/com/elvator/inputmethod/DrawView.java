package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.common.DisplayInfo;
import com.elvator.common.EventUtil;
import com.elvator.inputmethod.gesture.AltCharKey;
import com.elvator.inputmethod.gesture.BaseInputHandler;
import com.elvator.inputmethod.gesture.CandidateItem;
import com.elvator.inputmethod.gesture.CharCommitter;
import com.elvator.inputmethod.gesture.HangulKeyHandler;
import com.elvator.inputmethod.gesture.KeyInfo;
import com.elvator.inputmethod.gesture.TouchKeyMap;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;

import java.util.List;
import java.util.Locale;

public class DrawView extends View {
	public static boolean hoverFeedbackEnabled; // 统一反馈声音开关：Hover声音
	public static boolean darkTheme; // 界面配色开关

	private Paint textPaint, smallTextPaint, fillPaint, strokePaint, bigTextPaint, outlinePaint;
	private Bitmap shiftBitmap, shiftBitmapWhite, returnBitmap, returnBitmapWhite;
	private Bitmap deleteBitmap, deleteBitmapWhite, leftBitmap, leftBitmapWhite;
	private Bitmap rightBitmap, rightBitmapWhite, upBitmap, upBitmapWhite;
	private Bitmap downBitmap, downBitmapWhite, ingBitmap, ingBitmapWhite;
	private Bitmap previousPageBitmap, previousPageBitmapWhite;
	private Bitmap nextPageBitmap, nextPageBitmapWhite;
	private Bitmap emotionBitmap, hideBitmap;
	private boolean popupVisible = false;
	private String tipText = null;
	private String popupText = null;
	private String inputMethodName;
	private List<CandidateItem> candidates = null;
	private int candidateOffset = -1;
	private int drawMode;
	private int subDrawMode = -1;
	private int selectedArea = -1; // 高亮区域
	private String inputedAlpha = "";
	private final Path arcPath = new Path(), shadowArcPath = new Path();
	View.OnTouchListener listener = null;
	private SoftKeyboard softKeyboard;
	private View.OnTouchListener touchListener;
	private float keySize = getScreenParaSize() / 6, centerX, centerY;
	private Context context;
	private RectF popupRect = new RectF();
	final RectF outerRect = new RectF(), innerRect = new RectF();
	final RectF shadowOuterRect = new RectF(), shadowInnerRect = new RectF();

	void drawKeys(Canvas canvas, int state, TouchKeyMap gridKeyboard) {
		// 画背景
		int inputWidth = InputSettings.getInstance().getWidth();
		int inputHeight = InputSettings.getInstance().getHeight();
		textPaint.setColor(getColorPanelText());
		canvas.drawRoundRect(new RectF(0, state, inputWidth, inputHeight), 5, 5, textPaint);
		textPaint.setColor(getColorKeyText());
		if (inputWidth < 480 || (inputWidth == 480 && inputHeight == 320))
			textPaint.setTextSize(48);
		if (inputWidth >= 1080 || inputHeight >= 1920)
			textPaint.setTextSize(100);

		if (gridKeyboard.getKeys() != null) {
			for (KeyInfo ki : gridKeyboard.getKeys()) {
				if (!ki.pasteAvailable) {
					continue;
				}
				canvas.drawRoundRect(ki.bounds, 5, 5, fillPaint);
				final float l = ki.bounds.left;
				final float r = ki.bounds.right;
				final float top = ki.bounds.top;
				final float b = ki.bounds.bottom, cx = (l + r) / 2;

				if (ki.pastedText != null) {
					final String symbol = "" + ki.alpha;
					if (drawMode == 32) {
						textPaint.setTextSize(24);
						textPaint.setStrokeWidth(1);
					}
					canvas.drawText(symbol, cx - textPaint.measureText(symbol) / 2, top + (b - top) * 15 / 36 + textPaint.descent() + 2, textPaint);
					String txt = ki.pastedText;
					textPaint.setStrokeWidth(3);

					if (drawMode == 32) {
						if (TextUtils.equals("\u3163", txt)) {
							textPaint.setTextSize(36);
							txt = "  \u3163";
						} else {
							textPaint.setTextSize(48);
						}
					} else {
						textPaint.setTextSize(32);
					}
					canvas.drawText(txt, cx - textPaint.measureText(txt) / 2, top + (b - top) * 31 / 40 + textPaint.descent() + 2, textPaint);
					if (inputWidth < 480)
						textPaint.setTextSize(48);
					else if (inputWidth >= 1080)
						textPaint.setTextSize(100);
					else
						textPaint.setTextSize(56);
					continue;
				}

				if (ki.enSymbolAlpha != '\0') {
					ki.alpha = ki.enSymbolAlpha;
				}
				// 功能键以图标绘制
				if (ki.alpha == '\u0007') {
					canvas.drawBitmap(getIngBtnBitmap(), (l + r - getIngBtnBitmap().getWidth()) / 2, (top + b - getIngBtnBitmap().getHeight()) / 2, null);
				} else if (ki.alpha == '\b') {
					canvas.drawBitmap(getReturnBtnBitmap(), (l + r - getReturnBtnBitmap().getWidth()) / 2, (top + b - getReturnBtnBitmap().getHeight()) / 2, null);
				} else if (ki.alpha == '\t') {
					canvas.drawBitmap(getShiftBtnBitmap(), (l + r - getShiftBtnBitmap().getWidth()) / 2, (top + b - getShiftBtnBitmap().getHeight()) / 2, null);
				} else if (ki.alpha == '\u0010') {
					canvas.drawBitmap(getDeleteBtnBitmap(), (l + r - getDeleteBtnBitmap().getWidth()) / 2, (top + b - getDeleteBtnBitmap().getHeight()) / 2, null);
				} else if (ki.alpha == '\u0013' || ki.alpha == '\u1b02') {
					canvas.drawBitmap(getLeftBtnBitmap(), (l + r - getLeftBtnBitmap().getWidth()) / 2, (top + b - getLeftBtnBitmap().getHeight()) / 2, null);
				} else if (ki.alpha == '\u0014' || ki.alpha == '\u1b03') {
					canvas.drawBitmap(getRightBtnBitmap(), (l + r - getRightBtnBitmap().getWidth()) / 2, (top + b - getRightBtnBitmap().getHeight()) / 2, null);
				} else if (ki.alpha == '\u1b04') {
					canvas.drawBitmap(getUpBtnBitmap(), (l + r - getUpBtnBitmap().getWidth()) / 2, (top + b - getUpBtnBitmap().getHeight()) / 2, null);
				} else if (ki.alpha == '\u1b05') {
					canvas.drawBitmap(getDownBtnBitmap(), (l + r - getDownBtnBitmap().getWidth()) / 2, (top + b - getDownBtnBitmap().getHeight()) / 2, null);
				} else if (ki.alpha == '\u0015') {
					canvas.drawBitmap(getEmotionBitmap(), (l + r - getEmotionBitmap().getWidth()) / 2, (top + b - getEmotionBitmap().getHeight()) / 2, null);
				} else if (ki.alpha == '\u0016') {
					canvas.drawBitmap(getHideBtnBitmap(), (l + r - getHideBtnBitmap().getWidth()) / 2, (top + b - getHideBtnBitmap().getHeight()) / 2, null);
				} else if (ki.alpha == '\u2001') {
					canvas.drawBitmap(getPreviousPageBtnBitmap(), (l + r - getPreviousPageBtnBitmap().getWidth()) / 2,
							(top + b - getPreviousPageBtnBitmap().getHeight()) / 2, null);
				} else if (ki.alpha == '\u2002') {
					canvas.drawBitmap(getNextPageBtnBitmap(), (l + r - getNextPageBtnBitmap().getWidth()) / 2, (top + b - getNextPageBtnBitmap().getHeight()) / 2,
							null);
				} else {
					if (ki instanceof AltCharKey) {
						final String str = "" + ((AltCharKey) ki).altChar;
						final float tmp = textPaint.getTextSize();
						final float sw = textPaint.getStrokeWidth();
						textPaint.setTextSize(24);
						textPaint.setStrokeWidth(1);
						canvas.drawText(str, r - 5 - textPaint.measureText(str), 20 + top, textPaint);
						textPaint.setTextSize(tmp);
						textPaint.setStrokeWidth(sw);
					}

					// 获取要显示的字符
					String showCharStr = "" + ki.alpha;
					if (ki.locked) {
						if (CharCommitter.uppercase) {
							showCharStr = showCharStr.toUpperCase(Locale.ENGLISH);
						}
						if (ki.alpha == ' ' || ki.alpha == '\u3000') {
							showCharStr = "\uff3f";
						}
					} else if (ki.alpha == ' ' || ki.alpha == '\u3000') {
						showCharStr = "\uff3f";
					} else if (ki.cnSymbolAlpha != '\0' && ki.enSymbolAlpha != '\0') {
						showCharStr = "" + ki.enSymbolAlpha;
					}

					float tmp;
					if (ki.pastedText != null) {
						float ch_cx = (l + r) / 2;
						canvas.drawText(showCharStr, ch_cx - textPaint.measureText(showCharStr) / 2, top + (b - top) * 15 / 36 + textPaint.descent() + 2, textPaint);

						showCharStr = ki.pastedText;
						textPaint.setTextSize(32);
						canvas.drawText(showCharStr, ch_cx - textPaint.measureText(showCharStr) / 2, top + (b - top) * 31 / 40 + textPaint.descent() + 2, textPaint);

						if (inputWidth < 480)
							textPaint.setTextSize(48);
						else if (inputWidth >= 1080)
							textPaint.setTextSize(100);
						else
							textPaint.setTextSize(56);
					} else {
						if (drawMode == 33) {
							String jamoSymbol = HangulKeyHandler.toJamo(ki.alpha);
							if (jamoSymbol != null) {
								showCharStr = jamoSymbol;
							}
						} else {
							if (ki.hintText != null) {
								showCharStr = ki.hintText;
							}
						}
					}
					int flag = 0; // 键上标注的模式：0=无，1=数字，2=电话，4=英语，6=符号，7=编辑，8=韩语
					VoiceInputController controller = VoiceInputController.getInstance();
					if (showCharStr.length() == 1) {
						switch (showCharStr.charAt(0)) {
						case '음':
							showCharStr = "음성";
							break;
						case '수':
							showCharStr = "숫자";
							flag = controller != null && controller.hasPhoneMode() ? 2 : 1;
							break;
						case '영':
							showCharStr = "영어";
							flag = 4;
							break;
						case '한':
							showCharStr = "한글";
							flag = 8;
							break;
						case '기':
							showCharStr = "기호";
							flag = 6;
							break;
						case '편':
							showCharStr = "편집";
							flag = 7;
							break;
						}
					}
					tmp = textPaint.getTextSize();
					if (flag != 0 || TextUtils.equals("음성", showCharStr)) {
						textPaint.setTextSize(tmp / 2);
						if (controller.isCurrentMode(flag)) {
							Paint paint = new Paint(textPaint);
							paint.setColor(getColorSelected());
							canvas.drawText(showCharStr, (l + r) / 2 - textPaint.measureText(showCharStr) / 2, (top + b) / 2 + textPaint.descent() + 2, paint);
						} else {
							canvas.drawText(showCharStr, (l + r) / 2 - textPaint.measureText(showCharStr) / 2, (top + b) / 2 + textPaint.descent() + 2, textPaint);
						}
					} else {
						if (drawMode == 31 && flag == 0 && !TextUtils.equals("음", showCharStr) && !TextUtils.equals("语", showCharStr)) {
							textPaint.setTextSize(tmp * 2 / 3);
						}
						float x = (l + r) / 2 - textPaint.measureText(showCharStr) / 2;
						float y = (top + b) / 2 + textPaint.descent() + 2;
						canvas.drawText(showCharStr, x, y, textPaint);

						if (drawMode == 16 && TextUtils.equals(showCharStr, "0")) {
							x += textPaint.measureText(showCharStr);
							textPaint.setTextSize(tmp / 4);
							canvas.drawText("+", x, y, textPaint);
						}
					}
					textPaint.setTextSize(tmp);
				}
			}
		}

		textPaint.setTextSize(56);
		textPaint.setColor(getColorPanelText());
	}

	private void setSquare(RectF rect, float cx, float cy, float size) {
		rect.set(cx - size, cy - size, cx + size, cy + size);
	}

	private float circleX(float cx, float cy, float degree, float radius) {
		return (float) (cx + radius * Math.cos(degree * Math.PI / 180));
	}

	private float circleY(float cx, float cy, float degree, float radius) {
		return (float) (cy + radius * Math.sin(degree * Math.PI / 180));
	}

	private int getScreenParaSize() {
		int result = Math.min(DisplayInfo.getInstance().getWidth(), InputSettings.getInstance().getHeight());
		if (result > 480)
			return 480;
		else
			return result;
	}

	private void initPaints() {
		inputMethodName = context.getString(R.string.input_method);
		// 候选框文字画笔
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(56);
		textPaint.setColor(getColorPanelText());
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth(3);

		// 输入的英文字符画笔
		smallTextPaint = new Paint();
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setColor(getColorKeyText());
		smallTextPaint.setTextSize(24);
		smallTextPaint.setStrokeWidth(1);
		// 候选框背景画笔
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setTextSize(48);
		fillPaint.setColor(getColorKey());
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// 世字格按钮画笔描边
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setTextSize(48);
		strokePaint.setColor(getColorKeyText());
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3);

		// 大按键弹出文字提示画笔
		bigTextPaint = new Paint();
		bigTextPaint.setAntiAlias(true);
		bigTextPaint.setTextSize(128);
		bigTextPaint.setColor(getColorKeyText());
		bigTextPaint.setStyle(Paint.Style.FILL);
		bigTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// 输入法名称画笔描边
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setTextSize(48);
		outlinePaint.setColor(getColorKeyText());
		outlinePaint.setStyle(Paint.Style.STROKE);
	}

	public static int getColorNormal() {
		return darkTheme ? 0xDDFA7186 : 0xDCF64C39;
	}

	public static int getColorSelected() {
		return darkTheme ? 0xFFFF7F00 : 0xFF0080FF;
	}

	public static int getColorShadow() {
		return darkTheme ? 0xFFCCCCCC : 0xFF333333;
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}

	public DrawView(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}

	private int drawCandidates(Canvas canvas, boolean needDraw, int state) {
		int top = 40 + InputSettings.getInstance().getHeight() / 2;

		textPaint.setTextSize(DisplayInfo.getInstance().getHeight() == 320 ? 48 : 72);
		final int textSize = (int) (textPaint.descent() - textPaint.ascent());
		final int result;
		if (state > 0) {
			result = state - textSize - 7;
		} else {
			result = (int) (DisplayInfo.getInstance().getHeight() / 2 + smallTextPaint.descent());
		}

		if (candidates != null && candidates.size() > 0) {
			fillPaint.setColor(getColorPanel());
			if (state > 0 && top + textSize + 5 > state) {
				top = (int) (state - 5 - textPaint.descent());
				canvas.drawRect(0, top + textPaint.ascent() - 2, InputSettings.getInstance().getWidth(), top + textSize + 3 + 5 + textPaint.ascent() - 2, fillPaint);
			} else {
				canvas.drawRect(0, InputSettings.getInstance().getHeight() / 2 + smallTextPaint.descent(), InputSettings.getInstance().getWidth(),
						InputSettings.getInstance().getHeight(), fillPaint);
			}

			fillPaint.setColor(getColorKey());
			int lines = 0;
			int x = 3;
			for (int i = Math.max(0, candidateOffset - 0); i < candidates.size(); i++) {
				String word = candidates.get(i).mStr;
				String buf = x == 0 ? word : " " + word;
				if (x + textPaint.measureText(buf) > InputSettings.getInstance().getWidth()) {
					x = 3;
					top += (int) (textPaint.descent() - textPaint.ascent());
					lines++;
				}
				if (top >= InputSettings.getInstance().getHeight() || (lines >= 1 && needDraw)) {
					break;
				}
				if (tipText != null && tipText.length() > 0) {
					if (word.compareTo(tipText) == 0) {
						textPaint.setColor(getColorHighlight());
						buf = x == 0 ? word : " " + word;
						canvas.drawText(buf, x, top, textPaint);
						textPaint.setColor(getColorPanelText());
						x += textPaint.measureText(x == 0 ? word : " " + word);
						continue;
					}
				} else if (i == 0) {
					textPaint.setColor(getColorHighlight());
					buf = x == 0 ? word : " " + word;
					canvas.drawText(buf, x, top, textPaint);
					textPaint.setColor(getColorPanelText());
					x += textPaint.measureText(x == 0 ? word : " " + word);
					continue;
				}
				buf = x == 0 ? word : " " + word;
				canvas.drawText(buf, x, top, textPaint);
				x += textPaint.measureText(x == 0 ? word : " " + word);
			}
		}
		textPaint.setTextSize(56);
		return result;
	}

	/**
	 * 在候选框上方绘制已输入的字母串，返回其顶部位置
	 */
	private int drawInputedAlpha(Canvas canvas, int state) {
		if (inputedAlpha != null && inputedAlpha.length() > 0) {
			int ch = (int) (smallTextPaint.descent() - smallTextPaint.ascent());
			state -= ch;
			canvas.drawRect(0, state, InputSettings.getInstance().getWidth(), state + ch, fillPaint);
			int x = 1;
			canvas.drawText(inputedAlpha, 0, (int) (state - smallTextPaint.ascent() + x), smallTextPaint);
		}
		return state;
	}

	/** 执行重绘操作 */
	public void refresh(boolean flag) {
		invalidate();
	}

	public void clearPopupText() {
		popupText = null;
	}

	public Bitmap getEmotionBitmap() {
		if (emotionBitmap == null) {
			emotionBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.f001);
		}
		return emotionBitmap;
	}

	private Bitmap getDownBtnBitmap() {
		if (darkTheme) {
			if (downBitmap == null) {
				downBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.down);
			}
			return downBitmap;
		} else {
			if (downBitmapWhite == null) {
				downBitmapWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.down_white);
			}
			return downBitmapWhite;
		}
	}

	private Bitmap getUpBtnBitmap() {
		if (darkTheme) {
			if (upBitmap == null) {
				upBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.up);
			}
			return upBitmap;
		} else {
			if (upBitmapWhite == null) {
				upBitmapWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.up_white);
			}
			return upBitmapWhite;
		}
	}

	private Bitmap getRightBtnBitmap() {
		if (darkTheme) {
			if (rightBitmap == null) {
				rightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.right);
			}
			return rightBitmap;
		} else {
			if (rightBitmapWhite == null) {
				rightBitmapWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.right_white);
			}
			return rightBitmapWhite;
		}
	}

	private Bitmap getLeftBtnBitmap() {
		if (darkTheme) {
			if (leftBitmap == null) {
				leftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.left);
			}
			return leftBitmap;
		} else {
			if (leftBitmapWhite == null) {
				leftBitmapWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.left_white);
			}
			return leftBitmapWhite;
		}
	}

	private Bitmap getIngBtnBitmap() {
		if (darkTheme) {
			if (ingBitmap == null) {
				ingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ing);
			}
			return ingBitmap;
		} else {
			if (ingBitmapWhite == null) {
				ingBitmapWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.ing_white);
			}
			return ingBitmapWhite;
		}
	}

	private Bitmap getDeleteBtnBitmap() {
		if (darkTheme) {
			if (deleteBitmap == null) {
				deleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sym_keyboard_feedback_delete);
			}
			return deleteBitmap;
		} else {
			if (deleteBitmapWhite == null) {
				deleteBitmapWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.sym_keyboard_feedback_delete_white);
			}
			return deleteBitmapWhite;
		}
	}

	private Bitmap getReturnBtnBitmap() {
		if (darkTheme) {
			if (returnBitmap == null) {
				returnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.enter_icon);
			}
			return returnBitmap;
		} else {
			if (returnBitmapWhite == null) {
				returnBitmapWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.enter_icon_white);
			}
			return returnBitmapWhite;
		}
	}

	private Bitmap getShiftBtnBitmap() {
		if (darkTheme) {
			if (shiftBitmap == null) {
				shiftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sym_keyboard_feedback_shift);
			}
			return shiftBitmap;
		} else {
			if (shiftBitmapWhite == null) {
				shiftBitmapWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.sym_keyboard_feedback_shift_white);
			}
			return shiftBitmapWhite;
		}
	}

	private Bitmap getNextPageBtnBitmap() {
		if (darkTheme) {
			if (nextPageBitmap == null) {
				nextPageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nextpage);
			}
			return nextPageBitmap;
		} else {
			if (nextPageBitmapWhite == null) {
				nextPageBitmapWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.nextpage_white);
			}
			return nextPageBitmapWhite;
		}
	}

	private Bitmap getPreviousPageBtnBitmap() {
		if (darkTheme) {
			if (previousPageBitmap == null) {
				previousPageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.previouspage);
			}
			return previousPageBitmap;
		} else {
			if (previousPageBitmapWhite == null) {
				previousPageBitmapWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.previouspage_white);
			}
			return previousPageBitmapWhite;
		}
	}

	public Bitmap getHideBtnBitmap() {
		if (hideBitmap == null) {
			hideBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sym_keyboard_done);
		}
		return hideBitmap;
	}

	public SoftKeyboard getSoftKeyboard() {
		return softKeyboard;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 当前模式是否需要画键盘
		final boolean drawInput = isSymbolMode();

		// 获取当前键盘对象
		VoiceInputController controller = VoiceInputController.getInstance();
		BaseInputHandler handler = null;
		int state = -1;
		if (controller != null) {
			handler = controller.getCurrentKeyboard();
			if (handler != null && handler.keyLayout != null) {
				state = handler.keyLayout.getKeyTop();
			}
		}

		if (handler == null) {
			return;
		}

		// 1.画上部输入串及候选词
		final int candidateTop = drawCandidates(canvas, drawInput, state);
		drawPasteHint(canvas, drawInput, handler, state);

		final int alphaTop = drawInputedAlpha(canvas, candidateTop); // 画输入码
		if (state > 0 && drawInput) {
			drawKeys(canvas, state, handler.keyLayout);
		}

		if (popupVisible) {
			if (subDrawMode == 20) {
				drawTipText(canvas, alphaTop);
			} else if (subDrawMode == 21) {
				if (popupText != null && popupText.length() > 0) {
					if (DisplayInfo.getInstance().getHeight() == 320) {
						bigTextPaint.setTextSize(48);
					}

					float w, h;
					final char ch = popupText.charAt(0);
					String popupTxt = popupText;
					if (controller.getCurrentKeyboard() == controller.koreanQwertyKeyboard
							&& HangulKeyHandler.keyToJamo.containsKey(ch)) {
						popupTxt = HangulKeyHandler.keyToJamo.get(ch);
					}
					w = bigTextPaint.measureText(popupTxt) / 2 + 6;
					h = (bigTextPaint.descent() - bigTextPaint.ascent());
					if (state > 0 && centerY + h / 2 + 5 > state) {
						centerY = state - h / 2 - 5;
					}

					if (ch == '\b') {
						w = getReturnBtnBitmap().getWidth() / 2 + 6;
					} else if (ch == '\t') {
						w = getShiftBtnBitmap().getWidth() / 2 + 6;
					} else if (ch == '\u0010') {
						w = getDeleteBtnBitmap().getWidth() / 2 + 6;
					} else if (ch == '\u0013') {
						w = getLeftBtnBitmap().getWidth() / 2 + 6;
					} else if (ch == '\u0014') {
						w = getRightBtnBitmap().getWidth() / 2 + 6;
					} else if (ch == '\u2002') {
						w = getNextPageBtnBitmap().getWidth() / 2 + 6;
					} else if (ch == '\u2001') {
						w = getPreviousPageBtnBitmap().getWidth() / 2 + 6;
					} else if (ch == '\u0015') {
						w = getEmotionBitmap().getWidth() / 2 + 6;
					} else if (ch == '\u0016') {
						w = getHideBtnBitmap().getWidth() / 2 + 6;
					} else if (ch == '\u0007') {
						w = getIngBtnBitmap().getWidth() / 2 + 6;
					}
					popupRect.set(centerX - w, centerY - h / 2 - 5, centerX + w, centerY + h / 2 + 5);
					canvas.drawRoundRect(popupRect, 5, 5, fillPaint);
					if (ch == '\b') {
						canvas.drawBitmap(getReturnBtnBitmap(), centerX - getReturnBtnBitmap().getWidth() / 2, centerY - getReturnBtnBitmap().getHeight() / 2 - 5, null);
					} else if (ch == '\t') {
						canvas.drawBitmap(getShiftBtnBitmap(), centerX - getShiftBtnBitmap().getWidth() / 2, centerY - getShiftBtnBitmap().getHeight() / 2 - 5, null);
					} else if (ch == '\u0010') {
						canvas.drawBitmap(getDeleteBtnBitmap(), centerX - getDeleteBtnBitmap().getWidth() / 2, centerY - getDeleteBtnBitmap().getHeight() / 2 - 5, null);
					} else if (ch == '\u0013') {
						canvas.drawBitmap(getLeftBtnBitmap(), centerX - getLeftBtnBitmap().getWidth() / 2, centerY - getLeftBtnBitmap().getHeight() / 2 - 5, null);
					} else if (ch == '\u0014') {
						canvas.drawBitmap(getRightBtnBitmap(), centerX - getRightBtnBitmap().getWidth() / 2, centerY - getRightBtnBitmap().getHeight() / 2 - 5, null);
					} else if (ch == '\u2002') {
						canvas.drawBitmap(getNextPageBtnBitmap(), centerX - getNextPageBtnBitmap().getWidth() / 2, centerY - getNextPageBtnBitmap().getHeight() / 2 - 5, null);
					} else if (ch == '\u2001') {
						canvas.drawBitmap(getPreviousPageBtnBitmap(), centerX - getPreviousPageBtnBitmap().getWidth() / 2, centerY - getPreviousPageBtnBitmap().getHeight()
								/ 2 - 5, null);
					} else if (ch == '\u0016') {
						canvas.drawBitmap(getHideBtnBitmap(), centerX - getHideBtnBitmap().getWidth() / 2, centerY - getHideBtnBitmap().getHeight() / 2 - 5, null);
					} else if (ch == '\u0015') {
						canvas.drawBitmap(getEmotionBitmap(), centerX - getEmotionBitmap().getWidth() / 2, centerY - getEmotionBitmap().getHeight() / 2 - 5, null);
					} else if (ch == '\u0007') {
						canvas.drawBitmap(getIngBtnBitmap(), centerX - getIngBtnBitmap().getWidth() / 2, centerY - getIngBtnBitmap().getHeight() / 2 - 5, null);
					} else {
						canvas.drawText(popupTxt, centerX - bigTextPaint.measureText(popupTxt) / 2, centerY + bigTextPaint.descent() + 4, bigTextPaint);
					}
					if (DisplayInfo.getInstance().getHeight() == 320) {
						bigTextPaint.setTextSize(128);
					}
				}
			}
		}

		if (softKeyboard.isHelperActive()) {
			softKeyboard.drawHelper(canvas);
		}
		if (drawInput) {
			return;
		}

		strokePaint.setTextSize(48);
		final float largeRadius = keySize, smallRadius = keySize * 2 / 3;
		if (popupVisible) {
			strokePaint.setStyle(Paint.Style.FILL);
			for (int i = 1; i >= 0; i--) {
				setSquare(outerRect, centerX + i * 4, centerY + i * 4, smallRadius + 6);
				setSquare(innerRect, centerX + i * 4, centerY + i * 4, largeRadius + smallRadius - 6);

				setSquare(shadowOuterRect, centerX + i * 4, centerY + i * 4, largeRadius + smallRadius + 6);
				setSquare(shadowInnerRect, centerX + i * 4, centerY + i * 4, largeRadius + largeRadius + smallRadius - 6);
				int k = 0;
				for (float a = 45F / 2; a < 360; a += 45, k++) {
					final float angle1 = a + 2, angle2 = a + 45 - 2;
					arcPath.rewind();
					arcPath.arcTo(innerRect, angle1, angle2 - angle1);
					arcPath.arcTo(outerRect, angle2, angle1 - angle2);
					arcPath.close();

					shadowArcPath.rewind();
					shadowArcPath.arcTo(shadowInnerRect, angle1, angle2 - angle1);
					shadowArcPath.arcTo(shadowOuterRect, angle2, angle1 - angle2);
					shadowArcPath.close();
					strokePaint.setColor(i == 1 ? getColorShadow() : getColorNormal());
					if (a == 45F / 2) {
						if (i == 0 && selectedArea == 16) {
							strokePaint.setColor(getColorSelected());
						}
						canvas.drawCircle(centerX, centerY, smallRadius - 6, strokePaint);
						if (i == 0) {
							strokePaint.setColor(getColorNormal());
						}
					}
					if (i == 0 && selectedArea == k) {
						strokePaint.setColor(getColorSelected());
					}
					canvas.drawPath(arcPath, strokePaint);
					if (i == 0) {
						strokePaint.setColor(getColorNormal());
					}
				}
			}

			strokePaint.setColor(getColorKeyText());
			strokePaint.setStrokeWidth(3);
			String[] drawStr = new String[] { "6", "9", "8", "7", "4", "1", "2", "3" };
			for (int angle = 0, k = 0; angle < 360; angle += 45, k++) {
				float x = circleX(centerX, centerY, angle, smallRadius + largeRadius / 2);
				float y = circleY(centerX, centerY, angle, smallRadius + largeRadius / 2);
				canvas.drawText(drawStr[k], x - strokePaint.measureText(drawStr[k]) / 2, y + strokePaint.descent() + 3, strokePaint);
			}
		}
		outlinePaint.setTextSize(24);
		final int w = InputSettings.getInstance().getWidth();
		final int h = InputSettings.getInstance().getHeight();
		final float alphaX = w - outlinePaint.measureText(inputMethodName), // 输入法名字
				alphaY = h - (outlinePaint.descent() - outlinePaint.ascent()) + 0;
		final int offset = 0;
		popupRect.set(alphaX - 20, alphaY - offset - 10, w - 10, h - 0 - 10);
		canvas.drawRoundRect(popupRect, 5, 5, fillPaint);
		canvas.drawText(inputMethodName, alphaX - 15, h - (outlinePaint.descent() - outlinePaint.ascent()) / 2 + outlinePaint.descent() - 8 - offset, outlinePaint);
		outlinePaint.setTextSize(48);
	}

	public boolean isSymbolMode() {
		return drawMode == 29
				|| drawMode == 13
				|| drawMode == 14
				|| drawMode == 15
				|| drawMode == 16
				|| drawMode == 17
				|| drawMode == 31
				|| drawMode == 32
				|| drawMode == 33;
	}

	private void drawPasteHint(Canvas canvas, boolean drawInput, BaseInputHandler gridKeyboard, int keyHeight) {

		// 画粘贴提示条
		if (drawInput && gridKeyboard.isHighlighted()) {
			textPaint.setTextSize(DisplayInfo.getInstance().getHeight() == 320 ? 48 : 72);
			final int textHeight = (int) (textPaint.descent() - textPaint.ascent()), labelHeight = (int) (smallTextPaint.descent() - smallTextPaint.ascent());
			fillPaint.setColor(getColorPanel());
			final int h = keyHeight - textHeight - 7 - labelHeight;
			canvas.drawRect(0, h, InputSettings.getInstance().getWidth(), h + labelHeight + textHeight + 3 + 5, fillPaint);

			fillPaint.setColor(getColorKey());
			textPaint.setColor(getColorHighlight());
			canvas.drawText(getContext().getString(R.string.paste_1) + ClipHelper.getInstance().getClipText(context), 0, keyHeight - 5 - textPaint.descent(), textPaint);
			textPaint.setColor(getColorPanelText());
			textPaint.setTextSize(56);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int parentWidth = measureWidth(widthMeasureSpec), parentHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(parentWidth, parentHeight);
	}

	private int measureHeight(int measureSpec) {
		int mode = View.MeasureSpec.getMode(measureSpec);
		switch (mode) {
		case View.MeasureSpec.EXACTLY:
			return View.MeasureSpec.getSize(measureSpec);
		}
		return 0;
	}

	private int measureWidth(int measureSpec) {
		int mode = View.MeasureSpec.getMode(measureSpec);
		switch (mode) {
		case View.MeasureSpec.EXACTLY:
			return View.MeasureSpec.getSize(measureSpec);
		}
		return 0;
	}

	public void hidePopup() {
		popupVisible = false;
		invalidate();
	}

	/**
	 * 在输入区中心显示弹出文字
	 * 
	 * @param str
	 */
	public void showPopup(String str) {
		centerX = (InputSettings.getInstance().getWidth()) / 2;
		centerY = (InputSettings.getInstance().getHeight()) / 2;
		popupText = str;
		popupVisible = true;
		invalidate();
	}

	public void setCandidateList(List<CandidateItem> words) {
		candidates = words;
		candidateOffset = 0;
	}

	public void setSelectionAreaId(int id) {
		selectedArea = id;
		invalidate();
	}

	public void setDrawMode(int mode) {
		drawMode = mode;
		keySize = getScreenParaSize() / 3;
	}

	public void setInputMethodName(String str) {
		inputMethodName = str;
	}

	public void setInputedAlphaStr(String alphaString) {
		inputedAlpha = alphaString;
	}

	public void setListener(View.OnTouchListener lis) {
		listener = lis;
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		// 悬停进入时播放反馈
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (DrawView.hoverFeedbackEnabled) {
				if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
					SpeechEngineRouter.playFeedback(getContext(), AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
				}
			}
		}
		if (DisplayInfo.getInstance().isHoverAsTouch()) {
			MotionEvent fev = EventUtil.toTouchEvent(event);
			boolean ret = onTouchEvent(fev);
			fev.recycle();
			return ret;
		} else {
			return true;
		}
	}

	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		// onTouchEvent hands events to the listener, so the view does not call it first as well.
		this.touchListener = onTouchListener;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			return touchListener.onTouch(this, event);
		} else if (listener != null) {
			return listener.onTouch(this, event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	public void setSoftKeyboard(SoftKeyboard softKeyboard) {
		this.softKeyboard = softKeyboard;
	}

	public void setSubDrawMode(int subDrawMode) {
		this.subDrawMode = subDrawMode;
	}

	private void drawTipText(Canvas canvas, int state) {
		if (!TextUtils.isEmpty(tipText)) {
			final float tx = 5;
			float w;
			final float tmp = textPaint.getTextSize();
			textPaint.setTextSize(2 * tmp);
			w = textPaint.measureText(tipText) / 2 + 6;
			final float h = (textPaint.descent() - textPaint.ascent());
			popupRect.set(tx, state - h - 5, tx + 2 * w, state - 5);
			fillPaint.setColor(getColorKey());
			textPaint.setColor(getColorKeyText());
			canvas.drawRoundRect(popupRect, 0, 0, fillPaint);
			canvas.drawText(tipText, tx + 4, state - textPaint.descent() - 4, textPaint);
			fillPaint.setColor(getColorKey());
			textPaint.setColor(getColorPanelText());
			textPaint.setTextSize(tmp);
		}

	}

	public static int getColorKeyText() {
		return darkTheme ? 0xFF000000 : 0xFFFFFFFF;
	}

	public static int getColorPanelText() {
		return darkTheme ? 0xFFFFFFFF : 0xFF000000;
	}

	public static int getColorHighlight() {
		return darkTheme ? 0xFF996600 : 0xFF6699FF;
	}

	public static int getColorKey() {
		return darkTheme ? 0xFFDDDDDD : 0xFF222222;
	}

	public static int getColorPanel() {
		return darkTheme ? 0xFF555555 : 0xFFAAAAAA;
	}
}
