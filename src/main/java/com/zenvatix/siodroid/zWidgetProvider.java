package com.zenvatix.siodroid;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.zenvatix.siobase.common.pBasics;

public class zWidgetProvider extends AppWidgetProvider {
	 
	  private static final String ACTION_CLICK = "ACTION_CLICK";
	 
	  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	      int[] appWidgetIds) {
	    // Get all ids
	    ComponentName thisWidget = new ComponentName(context, zWidgetProvider.class);
	    // The appWidgetIds argument is not used; every instance of this provider is fetched
	    // instead, so any update redraws all placed widgets.
	    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	    for (int widgetId : allWidgetIds) {
			Drawable mensaje = null;
			Picture LogoSVG = null;
			switch (cMain.currentPragma.PRAGMAKIND) {
				case hello_market:
				case hello_cashr_market:
					// The hello_market, hello_cashr_market and hello_cli_market variants parse an
					// SVG into a Picture, which the third switch turns into a bitmap. These are
					// the only cases that set LogoSVG, and the third switch reads it only for the
					// same three variants.
					SVG svg = SVGParser.getSVGFromResource(context.getResources(), R.raw.logohellosvg);
					LogoSVG = svg.getPicture();
					break;
				case hello_cli_market:
					SVG svgCli = SVGParser.getSVGFromResource(context.getResources(), R.raw.logohellosvg);
					LogoSVG = svgCli.getPicture();
					break;
				case posx_market:
					SVG svgPosx = SVGParser.getSVGFromResource(context.getResources(), R.raw.myntpossvg);
					LogoSVG = svgPosx.getPicture();
					break;
				case olepos_market:
				case olepos_cashr_market:
				case olepos_cli_market:
				case strongpos_market:
				case strongpos_cli_market:
				case strongpos_cashr_market:
				case pulsa_market:
				case pulsa_cli_market:
				case mps_market:
				case calsato_market:
				case calsato_cli_market:
				case calsato_cashr_market:
					mensaje = context.getResources().getDrawable(R.drawable.ic_siodroidnewlogovectorial1);
					break;
				case cli_market:
				case cli_beta:
				case om7_cli_market:
					mensaje = context.getResources().getDrawable(R.drawable.ic_sioclientnewlogovectorial1);
					break;
				case factorypos_market:
				case factorypos_cashr_market:
					mensaje = context.getResources().getDrawable(R.drawable.ic_logofposvecorial);
					break;
				default:
					mensaje = context.getResources().getDrawable(R.drawable.ic_siodroidnewlogovectorial1);
					break;
			}

		  	// A MAIN/LAUNCHER intent with an explicit component opens the launcher entry of the
		  	// chosen package directly.
		  	Intent intent = new Intent("android.intent.action.MAIN");
		  	intent.addCategory("android.intent.category.LAUNCHER");
			// This default covers variants with no case below. For example, posx_market falls
			// through and launches com.zenvatix.siodroid.
			String actividad = "com.zenvatix.siodroid";
			switch (cMain.currentPragma.PRAGMAKIND) {
				case pulsa_cli_market:
					actividad = "com.zenvatix.siodroid.pulsa.cli";
			  		break;
				case pulsa_market:
					actividad = "com.zenvatix.siodroid.pulsa";
			  		break;
				case cli_market:
				case cli_beta:
					actividad = "com.zenvatix.siodroid.cli";
					break;
				case factorypos_cashr_market:
					actividad = "com.factorypos.cashr";
					break;
				case factorypos_market:
					actividad = "com.factorypos";
					break;
				case hello_cashr_market:
					actividad = "com.zenvatix.siodroid";
					break;
				case calsato_cashr_market:
					actividad = "com.zenvatix.siodroid.calsato.cashr";
					break;
				case hello_cli_market:
					actividad = "com.zenvatix.siodroid.hello.cli";
					break;
				case hello_market:
					actividad = "com.zenvatix.siodroid";
					break;
				case mps_market:
					actividad = "com.zenvatix.siodroid.mps";
			  		break;
				case olepos_cli_market:
					actividad = "com.zenvatix.olepos.cli";
					break;
				case common_demo:
					actividad = "com.zenvatix.siodroid.demo";
					break;
				case olepos_cashr_market:
					actividad = "com.zenvatix.olepos.cashr";
					break;
				case olepos_market:
					actividad = "com.zenvatix.olepos";
					break;
				case om7_cli_market:
					actividad = "com.zenvatix.siodroid.om7.cli";
					break;
				case om7_market:
					actividad = "com.zenvatix.siodroid.om7";
					break;
				case strongpos_cli_market:
					actividad = "com.zenvatix.strongpos.cli";
					break;
				case calsato_cli_market:
					actividad = "com.zenvatix.siodroid.calsato.cli";
					break;
				case calsato_market:
					actividad = "com.zenvatix.siodroid.calsato";
					break;
				case strongpos_cashr_market:
					actividad = "com.zenvatix.strongpos.cashr";
					break;
				case strongpos_market:
					actividad = "com.zenvatix.strongpos";
					break;
				case royal_cli_market:
					actividad = "com.zenvatix.siodroid.royal.cli";
					break;
			}
			// Only the package changes per variant. Each target app must expose
			// com.zenvatix.siodroid.pMenu under exactly that class name.
			intent.setComponent(new ComponentName(actividad,"com.zenvatix.siodroid.pMenu"));
		  	// NEW_TASK is needed because the activity is launched from the widget host rather than
		  	// from an activity context.
		  	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 
		    // Every widget uses request code 0 with an equal intent, so all instances share one
		    // PendingIntent. From API 23 onward it is marked immutable, and Android requires a
		    // mutability flag from API 31.
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
	 
		    RemoteViews remoteViews;
			// The hello variants use the white layout and a bitmap drawn from the SVG Picture.
			// Every other variant uses widget_layout_new with a vector drawable set by resource
			// id.
			switch (cMain.currentPragma.PRAGMAKIND) {
				case hello_market:
				case hello_cli_market:
				case hello_cashr_market:
					remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.widget_layout_white);
					remoteViews.setBitmap(R.id.update, "setImageBitmap", pBasics.getBitmapFromPicture(LogoSVG));
					break;
				case cli_market:
				case cli_beta:
				case om7_cli_market:
					remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.widget_layout_new);
					remoteViews.setImageViewResource(R.id.update, R.drawable.ic_sioclientnewlogovectorial1);
					break;
				case factorypos_cashr_market:
				case factorypos_market:
					remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.widget_layout_new);
					remoteViews.setImageViewResource(R.id.update, R.drawable.ic_logofposvecorial);
					break;
				default:
					remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.widget_layout_new);
					remoteViews.setImageViewResource(R.id.update, R.drawable.ic_siodroidnewlogovectorial1);
					break;
			}

		    // Tapping the logo view fires the launch intent, and updateAppWidget then pushes the
		    // built views to this one widget id.
		    remoteViews.setOnClickPendingIntent(R.id.update, pendingIntent);
		    appWidgetManager.updateAppWidget(widgetId, remoteViews);
	    }
	  }
}
