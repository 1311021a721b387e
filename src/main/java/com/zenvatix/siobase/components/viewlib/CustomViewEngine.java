package com.zenvatix.siobase.components.viewlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;

public class CustomViewEngine {
	private Object m_DataToPrint = null;
	Float FontSizeBig = 20.0f;
	Float FontSizeSmall = 16.0f;

	int mAreaWidth = 600;

	pEnum.PrinterWidth mPrinterWidth = pEnum.PrinterWidth.mm80;

	public Object getDataToPrint() {
		return m_DataToPrint;
	}
	public void setDataToPrint(Object value) {
		m_DataToPrint = value;
	}

	public ArrayList<TemplateManager.TemplateCreatedItem> Print(TemplateManager tm,String TemplateName, String TemplateExtension) throws Exception {
		return Print(tm,TemplateName,TemplateExtension,0);
	}
	
	public ArrayList<TemplateManager.TemplateCreatedItem> Print(TemplateManager tm,String TemplateName, String TemplateExtension, int printerWith) throws Exception {	
		if(m_DataToPrint == null)
			throw new Exception("Nothing to print!");
		
		GenerateRealTextSizes();

		ArrayList<TemplateManager.TemplateCreatedItem> lResult = tm.GenerateRawData(TemplateName, TemplateExtension, m_DataToPrint);
	
		lResult = ConvertAllToBitmaps(lResult);
		
		return lResult;
		
	}
	
	private ArrayList<TemplateManager.TemplateCreatedItem> ConvertAllToBitmaps(ArrayList<TemplateManager.TemplateCreatedItem> lResult) {
		ArrayList<TemplateManager.TemplateCreatedItem> lConverted = new ArrayList<TemplateManager.TemplateCreatedItem>();

		for (TemplateManager.TemplateCreatedItem rChild : lResult) {
			if(rChild._Image != null) 
				lConverted.add(rChild);
			else if(rChild._IsNewPage)
				lConverted.add(rChild);
			else{
				if(rChild._AccessText.getTag() == null || pBasics.isEquals(rChild._AccessText.getTag(),"11")){
					//LINEA NORMAL
					lConverted.add(processElement(rChild._AccessText,FontSizeSmall,false,false));
				}
				else{
					if(pBasics.isEquals(rChild._AccessText.getTag(),"12")){
						//LINEA GORDA
						lConverted.add(processElement(rChild._AccessText,FontSizeBig,false,false));
					}
					
					if(pBasics.isEquals(rChild._AccessText.getTag(),"21")){
						//TITULO SMALL
						lConverted.add(processElement(rChild._AccessText,FontSizeSmall,true,true));
					}
					
					if(pBasics.isEquals(rChild._AccessText.getTag(),"22")){
						//TITULO BIG
						lConverted.add(processElement(rChild._AccessText,FontSizeBig,true,true));
					}
				}
					
			}
		}

		return lConverted;
	}


	private TemplateManager.TemplateCreatedItem processElement(TemplateManager.AccessText childElement,Float textsize,boolean scaled,boolean bold) {

		switch (childElement.getGravity()) {
			case Gravity.CENTER_HORIZONTAL:
				TemplateManager.TemplateCreatedItem newLineCenter = new TemplateManager().new TemplateCreatedItem();
				newLineCenter._TextImage = textAsBitmap(childElement.getText(),textsize,Color.BLACK, Paint.Align.CENTER,scaled,bold,false,false);
				newLineCenter._AccessText.setText(childElement.getText());
				return newLineCenter;

			case Gravity.LEFT:
				TemplateManager.TemplateCreatedItem newLineLeft = new TemplateManager().new TemplateCreatedItem();
				newLineLeft._TextImage = textAsBitmap(childElement.getText(),textsize,Color.BLACK, Paint.Align.LEFT,scaled,bold,false,false);
				newLineLeft._AccessText.setText(childElement.getText());
				return newLineLeft;

			case Gravity.END:
			case Gravity.RIGHT:
			default:
				TemplateManager.TemplateCreatedItem newLineRight = new TemplateManager().new TemplateCreatedItem();
				newLineRight._TextImage = textAsBitmap(childElement.getText(),textsize,Color.BLACK, Paint.Align.RIGHT,scaled,bold,false,false);
				newLineRight._AccessText.setText(childElement.getText());
				return newLineRight;
		}
	}

	public Bitmap textAsBitmap(String text, float textSize, int textColor, Paint.Align align,boolean scaled,boolean bold,boolean invert,boolean fakedBoldMode) {
		Paint paint = new Paint();	
		paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

		if(!bold)
			paint.setTypeface(Typeface.MONOSPACE);
		else
			paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		
		float originTextSize = 0;
		if(textSize == FontSizeBig)
			originTextSize = mST_NORMAL;
		if(textSize == FontSizeSmall)
			originTextSize = mST_COMPRESS;
		
		if(!bold && !scaled){
			paint.setTextSize(originTextSize);
		}
		
		if(bold && scaled){
			if(textSize == FontSizeBig)
				originTextSize = mST_NORMALBOLD*mST_NORMAL_2X;
			if(textSize == FontSizeSmall)
				originTextSize = mST_COMPRESSBOLD*mST_COMPRESS_2X;

			paint.setTextSize(originTextSize);
		}
		
		if(!bold && scaled){
			if(textSize == FontSizeBig)
				paint.setTextScaleX(mST_NORMAL_2X);
			if(textSize == FontSizeSmall)
				paint.setTextScaleX(mST_COMPRESS_2X);
			
			paint.setTextSize(originTextSize);
		}
		
		if(bold && !scaled){
			if(textSize == FontSizeBig)
				originTextSize = mST_NORMALBOLD*mST_NORMAL_2X;
			if(textSize == FontSizeSmall)
				originTextSize = mST_COMPRESSBOLD*mST_COMPRESS_2X;
			
			if(textSize == FontSizeBig)
				paint.setTextScaleX(1/mST_NORMAL_2X);
			if(textSize == FontSizeSmall)
				paint.setTextScaleX(1/mST_COMPRESS_2X);
			
			paint.setTextSize(originTextSize);
		}
		
		if(!invert)
			paint.setColor(textColor);
		else
			paint.setColor(Color.WHITE);

        float baseline = -paint.ascent();
        
        int width = mAreaWidth;
        int height = 0;
        if(!fakedBoldMode)
        	height = (int) (baseline + paint.descent() + 0.5f);
        else
        	height = (int) (baseline + paint.descent() + 0.5f) + 0;
        
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        
        if(text == null)
        	text = "";
	
        float computedTextWidth = paint.measureText(text) + 0.5f;
        float dX = 0;
        
        switch (align) {
            case CENTER:
                dX = mAreaWidth / 2 - computedTextWidth / 2;
                break;
            case RIGHT:
                dX = (float) mAreaWidth - computedTextWidth;
                break;
            default:
            	dX = 0;
            break;
        }

        if(invert){
        	Paint fillpaint = new Paint();
        	fillpaint.setColor(Color.BLACK);
        	Rect rect = new Rect(0, 0, width, height);
        	canvas.drawRect(rect, fillpaint);
        }
        
        //A partir de aquí, queremos trozear el texto en función de los espacios.
        //Dibujar un txt automaticamente colla los espacios, aquí necesitamos dibujar
        //palabra a palabra para ajustar exactamente el texto a los pixeles.
        
        //1) Vamos a crear un array de texto
        ArrayList<String> subStrings = descompoundText(text);
        
        //2) Pintamos la palabra y desplazamos el cursor
        float dXTmp = dX;
        for (String string : subStrings) {
        	canvas.drawText(string, dXTmp, baseline, paint);
        	
        	dXTmp += (paint.measureText(string) + 0.5f);
		}
        
        subStrings.clear();
        
		return image;
    }
	
	private ArrayList<String> descompoundText(String text) {
		String firstEmptys = "";
		String endEmptys = "";
		
		ArrayList<String> lRet = new ArrayList<String>();
		
		//first: detect initial empty spaces
		String tmpvalue = text;
		int myindex = tmpvalue.indexOf(" ");
		while (myindex == 0) {
			firstEmptys = firstEmptys + " ";
			tmpvalue = tmpvalue.substring(1);
			myindex = tmpvalue.indexOf(" ");
		}
		
		if(pBasics.isNotNullAndEmpty(firstEmptys))
			lRet.add(firstEmptys);
		
		text = tmpvalue;

		//second: detect trailing empty spaces
		if(text.length() > 0){
			tmpvalue = text.substring(text.length()-1);
			
			while (pBasics.isEquals(tmpvalue," ")) {
				endEmptys = endEmptys + " ";
				text = text.substring(0,text.length()-1);
				
				tmpvalue = text.substring(text.length()-1);
			}
		}
		
		lRet.add(text);
		
		if(pBasics.isNotNullAndEmpty(endEmptys))
			lRet.add(endEmptys);
		
		return lRet;
	}

	private Float mST_NORMAL;
	private Float mST_COMPRESS;
	private Float mST_NORMALBOLD;
	private Float mST_COMPRESSBOLD;
	private Float mST_NORMAL_2X;
	private Float mST_COMPRESS_2X;
	
	private void GenerateRealTextSizes() {
		int NormalTexts = 0;
		int CompressTexts = 0;
		int NormalBigTexts = 0;
		int CompressBigTexts = 0;
		
		switch (mPrinterWidth) {
			case mm80:
				NormalTexts = 40;
				CompressTexts = 54;
				NormalBigTexts = 21;
				CompressBigTexts = 26;
			break;
			case mm57:
				NormalTexts = 31;
				CompressTexts = 41;
				NormalBigTexts = 16;
				CompressBigTexts = 20;
			break;
			case dotMatrix:
				NormalTexts = 33;
				CompressTexts = 39;
				NormalBigTexts = 16;
				CompressBigTexts = 19;
			break;
		}
		
		TextPaint paint = new TextPaint();
		paint.setTypeface(Typeface.MONOSPACE);
		mST_NORMAL = GetTextSize(paint, GenerateDummyText(NormalTexts),mAreaWidth);

		paint.setTypeface(Typeface.MONOSPACE);
		mST_COMPRESS = GetTextSize(paint, GenerateDummyText(CompressTexts),mAreaWidth);

		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		mST_NORMALBOLD = GetTextSize(paint, GenerateDummyText(NormalTexts),mAreaWidth);

		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		mST_COMPRESSBOLD = GetTextSize(paint, GenerateDummyText(CompressTexts),mAreaWidth);
		
		paint.setTypeface(Typeface.MONOSPACE);
		mST_NORMAL_2X = GetTextSize(paint, GenerateDummyText(NormalBigTexts),mAreaWidth) / mST_NORMAL;

		paint.setTypeface(Typeface.MONOSPACE);
		mST_COMPRESS_2X = GetTextSize(paint, GenerateDummyText(CompressBigTexts),mAreaWidth) / mST_COMPRESS;

	}
	
	private String GenerateDummyText(int textslen) {
		String lDummy = "";		
		while (lDummy.length() < textslen) {
			lDummy = lDummy + "X";
		}
		
		return lDummy;
	}
	
	private Float GetTextSize(TextPaint paint,String text, int areawidth){
		float ret = 10;
		
		if(paint != null){
			paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			if(pBasics.isNotNullAndEmpty(text)){
				if(areawidth > 0){
					//first step: detect the proper text size in steps of 1
					float newsize = 0;

					float biSize = 0;
					while(biSize < areawidth){
						newsize += 1;
						
						paint.setTextSize(newsize);
						biSize = paint.measureText(text);
					}
					
					newsize -= 1;
					
					//second step: detect the proper text size in steps of 0.01
					float smSize = 0;
					while (smSize < areawidth) {
						newsize += 0.01f;
						
						paint.setTextSize(newsize);
						smSize = paint.measureText(text);

					}
					
					newsize -= 0.01f;
					
					ret = newsize;
					
					Log.v("RCOM", "text size computed: " + newsize +  " && measureText computed: " + smSize);
				}
			}
		}
		
		return ret;
	}
}
