/*
 * Button edit control: after the base setup it adds a full-size Button under the caption row,
 * styles it, forwards clicks with the editor to the control-click listener, and applies the
 * enabled rules.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.customize.api.cInterface;

public class gsEditButton extends gsEditBaseControl {

	private Button component;



	public gsEditButton(Context context) {
		super(context);
	}

	public void CreateVisualComponent() {
		// Both flags are set before the base setup so the caption row is built with zero height
		// and stays hidden.
		if (getEditor() != null) if (getEditor().getNoCaption()){
			setNoCaption(true);
			setHideCaption(true);
		}

		super.CreateVisualComponent();

		component = new Button(theContext);
		component.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
		component.setText(getCaption());
		innerLayout.addView(component);
		component.setTypeface(psCommon.tf_Bold);

		if (getEditor() != null) {
			if (getEditor().getbW()) {
				component.setBackgroundResource(R.drawable.btn_siodroid_green);
			}else{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					component.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablebtnsiodroiddefault", ""));
				}else {
					component.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablebtnsiodroiddefault", ""));
				}
			}
		}else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				component.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND,  "drawablebtnsiodroiddefault", ""));
			}else{
				component.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND,  "drawablebtnsiodroiddefault", ""));
			}
		}

		component.setTextColor(Color.WHITE);


		component.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onControlClickListener != null) {
					onControlClickListener.onClick(gsEditButton.this, getEditor());
				}
			}
		});


		// Runs last because the Button must exist for the overridden _EnableDisable to reach it.
		InitializeEnabledStatus();
	}

	@Override
	public Object GetValue() {

		return null;
	}

	@Override
	public void SetValue(Object value) {

	}

	protected void _EnableDisable(Boolean valor){
		super._EnableDisable(valor);
		// Before CreateVisualComponent the Button is null and only the base view changes.
		if (component != null)
			component.setEnabled(valor);

	}

	public void setCaption(String value){
		super.setCaption(value);
		// Once the Button exists its text follows the caption; before that, CreateVisualComponent
		// reads the stored caption.
		if (component != null){
			component.setText(value);
		}
	}
}
