package android.pay.text;

import app.display.Graphics;

/**
 * 文本容器组件.
 */
public class TextItem {
	/** 层 */
	public int layerIndex = -1;
	/** 是否可以获得焦点 */
	public boolean focusable = false;
	/** 左边距 */
	public short marginLeft = 0;
	/** 上边距 */
	public short marginTop = 0;
	/** 右边距 */
	public short marginRight = 0;
	/** 边界 */
	public Bounds rect = new Bounds(0, 0, 0, 0);
	/** 是否可视 */
	public boolean visible = true;
	/** 对齐方式 */
	public int alignment = 3;

	/**
	 * 具体绘制过程由子类处理.
	 * 
	 * @param g
	 */
	public void paint(Graphics g) {
	}
}
