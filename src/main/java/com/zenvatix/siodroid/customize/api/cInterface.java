package com.zenvatix.siodroid.customize.api;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pPragma;

public class cInterface
{

    // Brand-specific drawable, falling back to the base one when the brand has none
    public static Drawable getDrawableElement(pPragma.pragmaKindEnum pragmaKind, String collection_name, String name) {
        switch (pragmaKind) {
        case hello_market:
        case hello_cashr_market:
        case hello_cli_market: {
            // The variant class is asked first, and null is read as "this variant has no drawable
            // under that collection and name".
            Drawable drawable = com.zenvatix.siodroid.customize.hello.cInterface.getDrawableElement(collection_name, name);
            // Example: for hello_cashr_market the hello lookup runs first; if it yields null, the
            // same collection_name and name go to the base class and its answer is returned, else
            // the hello drawable wins.
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case royal_market:
        case royal_cli_market: {
            // royal has only market and cli kinds in this group; both use the royal set with the
            // same null fallback.
            Drawable drawable = com.zenvatix.siodroid.customize.royal.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case posx_market:
        case posx_cli_market: {
            Drawable drawable = com.zenvatix.siodroid.customize.posx.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case sampos_market:
        case sampos_cashr_market:
        case sampos_cli_market: {
            Drawable drawable = com.zenvatix.siodroid.customize.sampos.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case strongpos_market:
        case strongpos_cashr_market:
        case strongpos_cli_market: {
            // The strongpos set covers all three of its kinds, with the same base fallback on
            // null.
            Drawable drawable = com.zenvatix.siodroid.customize.strongpos.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case newsoft_market:
        case newsoft_cashr_market:
        case newsoft_cli_market: {
            Drawable drawable = com.zenvatix.siodroid.customize.newsoft.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case posg_market:
        case posg_cashr_market:
        case posg_cli_market: {
            Drawable drawable = com.zenvatix.siodroid.customize.posg.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case calsato_market:
        case calsato_cashr_market:
        case calsato_cli_market: {
            // calsato kinds follow the same two-step pattern: variant set first, base set on null.
            Drawable drawable = com.zenvatix.siodroid.customize.calsato.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case olepos_market:
        case olepos_cashr_market:
        case olepos_cli_market: {
            Drawable drawable = com.zenvatix.siodroid.customize.olepos.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case factorypos_market:
        case factorypos_cashr_market: {
            // Only two factorypos kinds are grouped here; both read the factorypos set before the
            // base set.
            Drawable drawable = com.zenvatix.siodroid.customize.factorypos.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case kiosk_market:
        case kiosk_beta: {
            // The kiosk kinds, market and beta, share the kiosk drawables.
            Drawable drawable = com.zenvatix.siodroid.customize.kiosk.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case white_market:
        case white_beta:
        case white_apitest: {
            // All three white kinds, including white_apitest, resolve through the white set first.
            Drawable drawable = com.zenvatix.siodroid.customize.white.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case ithqan_cashr_market:
        case ithqan_cashr_beta:
        case ithqan_cli_market: {
            // The ithqan group holds two cashr kinds and one cli kind, all sharing the ithqan set.
            Drawable drawable = com.zenvatix.siodroid.customize.ithqan.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case pulsa_market:
        case pulsa_cashr_market:
        case pulsa_cli_market: {
            // pulsa kinds skip any variant set and read the base drawables directly, so there is
            // no null check and whatever base returns, null included, is the result.
            return com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name);
        }
        case chd_market: {
            // chd has its own drawable set in this method, while the resource-id and layout
            // lookups below send chd straight to the base set.
            Drawable drawable = com.zenvatix.siodroid.customize.chd.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case cli_beta:
        case cli_market:
        case om7_cli_market: {
            // The three cli kinds, including om7_cli_market, share the client set, not the set of
            // any single variant.
            Drawable drawable = com.zenvatix.siodroid.customize.client.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        case common_demo:
        case common_beta:
        case common_market:
        case cashr_beta:
        case cashr_market:
        case om7_market:
        case none: {
            // These kinds have no variant set here, so the lookup goes to the base set and the
            // variant-or-base pattern of the other groups collapses to base calls.
            Drawable drawable = com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name);
            return drawable == null ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name) : drawable;
        }
        }
        // Reached only by a kind that no case above names; such a kind gets the base drawable
        // rather than an error.
        return com.zenvatix.siodroid.customize.base.cInterface.getDrawableElement(collection_name, name);
    }

    /**
     * Same dispatch as the Drawable lookup but yields an Android resource id, where 0 stands for
     * "not found", matching the value Android uses for a missing identifier. Callers that get 0
     * back from this method have no usable resource for that name in either set.
     */
    public static int getDrawableElementAsResource(pPragma.pragmaKindEnum pragmaKind, String collection_name, String name) {
        switch (pragmaKind) {
        case hello_market:
        case hello_cashr_market:
        case hello_cli_market: {
            int resource = com.zenvatix.siodroid.customize.hello.cInterface.getDrawableElementAsResource(collection_name, name);
            // Example: if hello returns 0 for a name it lacks, the base id for that name is
            // returned; any non-zero hello id is returned unchanged, so a variant overrides a base
            // resource just by defining one under the same name.
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case royal_market:
        case royal_cli_market: {
            int resource = com.zenvatix.siodroid.customize.royal.cInterface.getDrawableElementAsResource(collection_name, name);
            // royal ids take priority over base ids whenever royal returns anything other than 0.
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case posx_market:
        case posx_cli_market: {
            int resource = com.zenvatix.siodroid.customize.posx.cInterface.getDrawableElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case sampos_market:
        case sampos_cashr_market:
        case sampos_cli_market: {
            int resource = com.zenvatix.siodroid.customize.sampos.cInterface.getDrawableElementAsResource(collection_name, name);
            // The sampos group covers market, cashr and cli kinds with the same zero check.
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case strongpos_market:
        case strongpos_cashr_market:
        case strongpos_cli_market: {
            int resource = com.zenvatix.siodroid.customize.strongpos.cInterface.getDrawableElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case newsoft_market:
        case newsoft_cashr_market:
        case newsoft_cli_market: {
            int resource = com.zenvatix.siodroid.customize.newsoft.cInterface.getDrawableElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case posg_market:
        case posg_cashr_market:
        case posg_cli_market: {
            int resource = com.zenvatix.siodroid.customize.posg.cInterface.getDrawableElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case calsato_market:
        case calsato_cashr_market:
        case calsato_cli_market: {
            int resource = com.zenvatix.siodroid.customize.calsato.cInterface.getDrawableElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case olepos_market:
        case olepos_cashr_market:
        case olepos_cli_market: {
            int resource = com.zenvatix.siodroid.customize.olepos.cInterface.getDrawableElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case factorypos_market:
        case factorypos_cashr_market: {
            int resource = com.zenvatix.siodroid.customize.factorypos.cInterface.getDrawableElementAsResource(collection_name, name);
            // factorypos ids, when non-zero, replace the base id for the same name.
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case kiosk_market:
        case kiosk_beta: {
            int resource = com.zenvatix.siodroid.customize.kiosk.cInterface.getDrawableElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case white_market:
        case white_beta:
        case white_apitest: {
            int resource = com.zenvatix.siodroid.customize.white.cInterface.getDrawableElementAsResource(collection_name, name);
            // white ids follow the same rule: 0 from white means use the base id.
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case ithqan_cashr_market:
        case ithqan_cashr_beta:
        case ithqan_cli_market: {
            int resource = com.zenvatix.siodroid.customize.ithqan.cInterface.getDrawableElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case pulsa_market:
        case pulsa_cashr_market:
        case pulsa_cli_market: {
            // pulsa kinds read ids only from the base set, with no zero check.
            return com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name);
        }
        case chd_market: {
            // Unlike the Drawable lookup above, chd reads resource ids only from the base set
            // here, so a chd-only drawable can be found as a Drawable but not as an id through
            // this method.
            return com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name);
        }
        case cli_beta:
        case cli_market:
        case om7_cli_market: {
            int resource = com.zenvatix.siodroid.customize.client.cInterface.getDrawableElementAsResource(collection_name, name);
            // The cli kinds share the client ids and fall back to base ids on 0.
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name) : resource;
        }
        case common_demo:
        case common_beta:
        case common_market:
        case cashr_beta:
        case cashr_market:
        case om7_market:
        case none: {
            // These kinds use base ids directly; a 0 from base is returned as is.
            return com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name);
        }
        }
        // Kinds missing from every case get the base id.
        return com.zenvatix.siodroid.customize.base.cInterface.getDrawableElementAsResource(collection_name, name);
    }

    /**
     * Resolves a layout resource id for the kind with the same variant-then-base rule, where 0
     * from the variant means the base layout is used. The case groups come in a different order
     * than in the drawable methods, which does not matter because each label appears only once and
     * labels do not fall through between groups.
     */
    public static int getLayoutElementAsResource(pPragma.pragmaKindEnum pragmaKind, String collection_name, String name) {
        switch (pragmaKind) {
        case hello_market:
        case hello_cashr_market:
        case hello_cli_market: {
            int resource = com.zenvatix.siodroid.customize.hello.cInterface.getLayoutElementAsResource(collection_name, name);
            // Example: a hello layout id that is non-zero replaces the base layout of the same
            // name; 0 sends the same names to the base set.
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case royal_market:
        case royal_cli_market: {
            int resource = com.zenvatix.siodroid.customize.royal.cInterface.getLayoutElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case posx_market:
        case posx_cli_market: {
            int resource = com.zenvatix.siodroid.customize.posx.cInterface.getLayoutElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case sampos_market:
        case sampos_cashr_market:
        case sampos_cli_market: {
            int resource = com.zenvatix.siodroid.customize.sampos.cInterface.getLayoutElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case strongpos_market:
        case strongpos_cashr_market:
        case strongpos_cli_market: {
            int resource = com.zenvatix.siodroid.customize.strongpos.cInterface.getLayoutElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case posg_market:
        case posg_cashr_market:
        case posg_cli_market: {
            int resource = com.zenvatix.siodroid.customize.posg.cInterface.getLayoutElementAsResource(collection_name, name);
            // posg layouts follow the same rule, with the three posg kinds sharing one set.
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case calsato_market:
        case calsato_cashr_market:
        case calsato_cli_market: {
            int resource = com.zenvatix.siodroid.customize.calsato.cInterface.getLayoutElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case olepos_market:
        case olepos_cashr_market:
        case olepos_cli_market: {
            int resource = com.zenvatix.siodroid.customize.olepos.cInterface.getLayoutElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case factorypos_market:
        case factorypos_cashr_market: {
            int resource = com.zenvatix.siodroid.customize.factorypos.cInterface.getLayoutElementAsResource(collection_name, name);
            // The two factorypos kinds share factorypos layouts before falling back to base.
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case newsoft_market:
        case newsoft_cashr_market:
        case newsoft_cli_market: {
            int resource = com.zenvatix.siodroid.customize.newsoft.cInterface.getLayoutElementAsResource(collection_name, name);
            // newsoft is listed after factorypos here but maps its three kinds the same way as in
            // the other methods.
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case kiosk_market:
        case kiosk_beta: {
            int resource = com.zenvatix.siodroid.customize.kiosk.cInterface.getLayoutElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case white_market:
        case white_beta:
        case white_apitest: {
            int resource = com.zenvatix.siodroid.customize.white.cInterface.getLayoutElementAsResource(collection_name, name);
            // white layouts, including for white_apitest, override base layouts only when
            // non-zero.
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case ithqan_cashr_market:
        case ithqan_cashr_beta:
        case ithqan_cli_market: {
            int resource = com.zenvatix.siodroid.customize.ithqan.cInterface.getLayoutElementAsResource(collection_name, name);
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case pulsa_market:
        case pulsa_cashr_market:
        case pulsa_cli_market:
        // chd is grouped with the pulsa kinds, so all four read layouts straight from the base
        // set.
        case chd_market: {
            return com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name);
        }
        case cli_beta:
        case cli_market:
        case om7_cli_market: {
            int resource = com.zenvatix.siodroid.customize.client.cInterface.getLayoutElementAsResource(collection_name, name);
            // Client layouts for the cli kinds win over base layouts unless the client lookup
            // yields 0.
            return resource == 0 ? com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name) : resource;
        }
        case common_demo:
        case common_beta:
        case common_market:
        case cashr_beta:
        case cashr_market:
        case om7_market:
        case none: {
            // These kinds have no layout set of their own and read base layouts directly.
            return com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name);
        }
        }
        // Any kind with no case still gets a base layout id.
        return com.zenvatix.siodroid.customize.base.cInterface.getLayoutElementAsResource(collection_name, name);
    }



    /**
     * Thin public entry point that forwards to getColorElementInternal and returns its value
     * unchanged, so any change to colour dispatch belongs in the internal method.
     */
    public static int getColorElement(pPragma.pragmaKindEnum pragmaKind, String collection_name, String name) {

        int result;

        // All fallback behaviour, including the catch, happens inside the internal call, so
        // nothing here needs a try.
        result = getColorElementInternal(pragmaKind, collection_name, name);

        return result;

    }

    /**
     * Colour ints are packed ARGB values, so 0 is a real colour (fully transparent) and is not
     * used as a "missing" marker; a variant's result is returned as is, and only an exception from
     * the variant call sends the lookup to the base set.
     */
    public static int getColorElementInternal(pPragma.pragmaKindEnum pragmaKind, String collection_name, String name) {
        try {
            switch (pragmaKind) {
            case hello_market:
            case hello_cashr_market:
            case hello_cli_market: {
                // No null or zero check: the hello colour is returned even when the base set would
                // answer differently.
                return com.zenvatix.siodroid.customize.hello.cInterface.getColorElement(collection_name, name);
            }
            case royal_market:
            case royal_cli_market: {
                return com.zenvatix.siodroid.customize.royal.cInterface.getColorElement(collection_name, name);
            }
            case posx_market:
            case posx_cli_market: {
                return com.zenvatix.siodroid.customize.posx.cInterface.getColorElement(collection_name, name);
            }
            case sampos_market:
            case sampos_cashr_market:
            case sampos_cli_market: {
                // sampos colours come from the sampos set for all three sampos kinds.
                return com.zenvatix.siodroid.customize.sampos.cInterface.getColorElement(collection_name, name);
            }
            case strongpos_market:
            case strongpos_cashr_market:
            case strongpos_cli_market: {
                return com.zenvatix.siodroid.customize.strongpos.cInterface.getColorElement(collection_name, name);
            }
            case newsoft_market:
            case newsoft_cashr_market:
            case newsoft_cli_market: {
                return com.zenvatix.siodroid.customize.newsoft.cInterface.getColorElement(collection_name, name);
            }
            case posg_market:
            case posg_cashr_market:
            case posg_cli_market: {
                return com.zenvatix.siodroid.customize.posg.cInterface.getColorElement(collection_name, name);
            }
            case calsato_market:
            case calsato_cashr_market:
            case calsato_cli_market: {
                return com.zenvatix.siodroid.customize.calsato.cInterface.getColorElement(collection_name, name);
            }
            case olepos_market:
            case olepos_cashr_market:
            case olepos_cli_market: {
                return com.zenvatix.siodroid.customize.olepos.cInterface.getColorElement(collection_name, name);
            }
            case factorypos_market:
            case factorypos_cashr_market: {
                // The two factorypos kinds take colours from the factorypos set.
                return com.zenvatix.siodroid.customize.factorypos.cInterface.getColorElement(collection_name, name);
            }
            case kiosk_market:
            case kiosk_beta: {
                return com.zenvatix.siodroid.customize.kiosk.cInterface.getColorElement(collection_name, name);
            }
            case white_market:
            case white_beta:
            case white_apitest: {
                // white colours cover market, beta and apitest kinds alike.
                return com.zenvatix.siodroid.customize.white.cInterface.getColorElement(collection_name, name);
            }
            case ithqan_cashr_market:
            case ithqan_cashr_beta:
            case ithqan_cli_market: {
                return com.zenvatix.siodroid.customize.ithqan.cInterface.getColorElement(collection_name, name);
            }
            case pulsa_market:
            case pulsa_cashr_market:
            case pulsa_cli_market: {
                // pulsa kinds use base colours directly, although they are still inside the try.
                return com.zenvatix.siodroid.customize.base.cInterface.getColorElement(collection_name, name);
            }
            case chd_market: {
                // chd has its own colour set here, as in the Drawable lookup.
                return com.zenvatix.siodroid.customize.chd.cInterface.getColorElement(collection_name, name);
            }
            case cli_beta:
            case cli_market:
            case om7_cli_market: {
                // The cli kinds, om7_cli_market included, take colours from the client set.
                return com.zenvatix.siodroid.customize.client.cInterface.getColorElement(collection_name, name);
            }
            case common_demo:
            case common_beta:
            case common_market:
            case om7_market:
            case none: {
                // cashr_beta and cashr_market are not named in this group, unlike in the drawable
                // methods, so they reach the return after the switch instead, which also gives the
                // base colour.
                return com.zenvatix.siodroid.customize.base.cInterface.getColorElement(collection_name, name);
            }
            }

            // Example: for cashr_market no case matches, control leaves the switch, and this line
            // returns the base colour for collection_name and name.
            return com.zenvatix.siodroid.customize.base.cInterface.getColorElement(collection_name, name);
        } catch (Exception e) {
            // Any failure in a brand lookup falls back to the base colour
            return com.zenvatix.siodroid.customize.base.cInterface.getColorElement(collection_name, name);
        }
    }

    /**
     * Hands the splash text's layout params to the variant class for its kind and returns what
     * that class returns, which may be src itself or another object. The caller should use the
     * returned params rather than assume src was changed.
     */
    public static RelativeLayout.LayoutParams adjustSplashLiteralTopMargin(pPragma.pragmaKindEnum _kind, RelativeLayout.LayoutParams src) {
        switch (_kind) {
        case hello_market:
        case hello_cashr_market:
        case hello_cli_market: {
            // hello kinds let the hello class set the top margin of the splash text.
            return com.zenvatix.siodroid.customize.hello.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case royal_market:
        case royal_cli_market: {
            return com.zenvatix.siodroid.customize.royal.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case posx_market:
        case posx_cli_market: {
            return com.zenvatix.siodroid.customize.posx.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case sampos_market:
        case sampos_cashr_market:
        case sampos_cli_market: {
            return com.zenvatix.siodroid.customize.sampos.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case ithqan_cashr_market:
        case ithqan_cashr_beta:
        case ithqan_cli_market: {
            // The ithqan kinds are listed before strongpos here, but order has no effect because
            // each label maps to exactly one return.
            return com.zenvatix.siodroid.customize.ithqan.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case strongpos_market:
        case strongpos_cashr_market:
        case strongpos_cli_market: {
            return com.zenvatix.siodroid.customize.strongpos.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case newsoft_market:
        case newsoft_cashr_market:
        case newsoft_cli_market: {
            return com.zenvatix.siodroid.customize.newsoft.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case posg_market:
        case posg_cashr_market:
        case posg_cli_market: {
            return com.zenvatix.siodroid.customize.posg.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case calsato_market:
        case calsato_cashr_market:
        case calsato_cli_market: {
            return com.zenvatix.siodroid.customize.calsato.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case olepos_market:
        case olepos_cashr_market:
        case olepos_cli_market: {
            return com.zenvatix.siodroid.customize.olepos.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case factorypos_market:
        case factorypos_cashr_market: {
            return com.zenvatix.siodroid.customize.factorypos.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case chd_market: {
            // chd gets its own margin rule, unlike in the layout and resource-id lookups.
            return com.zenvatix.siodroid.customize.chd.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case kiosk_market:
        case kiosk_beta: {
            return com.zenvatix.siodroid.customize.kiosk.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case white_market:
        case white_beta:
        case white_apitest: {
            return com.zenvatix.siodroid.customize.white.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case pulsa_market:
        case pulsa_cashr_market:
        case pulsa_cli_market:
            // pulsa kinds take the base margin; this group has no braces, which is fine because it
            // ends in a return and so cannot fall into the cli group below.
            return com.zenvatix.siodroid.customize.base.cInterface.adjustSplashLiteralTopMargin(src);
        case cli_beta:
        case cli_market:
        case om7_cli_market: {
            // The three cli kinds share the client margin rule.
            return com.zenvatix.siodroid.customize.client.cInterface.adjustSplashLiteralTopMargin(src);
        }
        case common_demo:
        case common_beta:
        case common_market:
        case om7_market:
        case none: {
            // cashr_beta and cashr_market are absent from this group and reach the return after
            // the switch, which gives the same base result.
            return com.zenvatix.siodroid.customize.base.cInterface.adjustSplashLiteralTopMargin(src);
        }
        }
        // Reached by cashr_beta, cashr_market and any kind that no case names.
        return com.zenvatix.siodroid.customize.base.cInterface.adjustSplashLiteralTopMargin(src);
    }

    /**
     * Returns the action-bar icon for the kind, or null when the kind shows none, so callers must
     * handle null. Unlike the resource lookups above, this method has a default case that returns
     * null, so a kind missing from the switch gets no icon instead of the base one.
     */
    public static Drawable getActionBarIcon(pPragma.pragmaKindEnum pragmaKind) {
        switch (pragmaKind) {
        case none:
        case chd_market:
        case posx_market:
        case posx_cli_market:
        case royal_market:
        case royal_cli_market:
            // none, chd and the posx and royal kinds have no action-bar icon, even though none
            // uses the base set in most other lookups here.
            return null;

        case hello_market:
        case hello_cashr_market:
        case hello_cli_market:
            return com.zenvatix.siodroid.customize.hello.cInterface.getActionBarIcon();

        case sampos_market:
        case sampos_cli_market:
            // sampos_cashr_market is not in this group; it has its own label further down that
            // calls the same sampos method, so all three sampos kinds end with the same icon.
            return com.zenvatix.siodroid.customize.sampos.cInterface.getActionBarIcon();

        case cli_beta:
        case cli_market:
        case om7_cli_market:
            return com.zenvatix.siodroid.customize.client.cInterface.getActionBarIcon();

        case strongpos_market:
        case strongpos_cashr_market:
        case strongpos_cli_market:
            return com.zenvatix.siodroid.customize.strongpos.cInterface.getActionBarIcon();

        case olepos_market:
        case olepos_cashr_market:
        case olepos_cli_market:
            return com.zenvatix.siodroid.customize.olepos.cInterface.getActionBarIcon();

        case factorypos_market:
        case factorypos_cashr_market:
            // The two factorypos kinds share the factorypos icon.
            return com.zenvatix.siodroid.customize.factorypos.cInterface.getActionBarIcon();

        case calsato_market:
        case calsato_cashr_market:
        case calsato_cli_market:
            return com.zenvatix.siodroid.customize.calsato.cInterface.getActionBarIcon();

        case kiosk_market:
        case kiosk_beta:
            return com.zenvatix.siodroid.customize.kiosk.cInterface.getActionBarIcon();
        case white_beta:
        case white_apitest:
        case white_market:
            // All three white kinds, including white_apitest, get the white icon.
            return com.zenvatix.siodroid.customize.white.cInterface.getActionBarIcon();
        case sampos_cashr_market:
            // Same target as the sampos group above, so moving this label into that group would
            // not change the result.
            return com.zenvatix.siodroid.customize.sampos.cInterface.getActionBarIcon();

        case ithqan_cashr_market:
        case ithqan_cashr_beta:
        case ithqan_cli_market:
            return com.zenvatix.siodroid.customize.ithqan.cInterface.getActionBarIcon();

        case posg_market:
        case posg_cashr_market:
        case posg_cli_market:
            return com.zenvatix.siodroid.customize.posg.cInterface.getActionBarIcon();


        case pulsa_cashr_market:
        case pulsa_cli_market:
        case pulsa_market:
            // pulsa kinds show no icon, matching their use of base resources elsewhere but not the
            // base icon.
            return null;


        case common_demo:
        case common_beta:
        case common_market:
        case cashr_beta:
        case cashr_market:
        case om7_market:
            // These kinds, including cashr_beta and cashr_market, get the base icon, while none
            // returns null above.
            return com.zenvatix.siodroid.customize.base.cInterface.getActionBarIcon();

        case newsoft_market:
        case newsoft_cashr_market:
        case newsoft_cli_market:
            // newsoft kinds take the newsoft icon.
            return com.zenvatix.siodroid.customize.newsoft.cInterface.getActionBarIcon();

        default:
            // Any kind not named above gets null, not the base icon.
            return null;
        }
    }

    /**
     * Returns the menu action-bar icon for the kind, or null. As with getActionBarIcon, a null
     * result means the kind shows no icon, and kinds missing from the switch reach the default
     * null.
     */
    public static Drawable getMenuActionBarIcon(pPragma.pragmaKindEnum pragmaKind) {
        switch (pragmaKind) {
        case none:
        case chd_market:
            // none and chd get no menu icon, while the common and cashr kinds just below get the
            // base one.
            return null;

        case common_demo:
        case common_beta:
        case common_market:
        case cashr_beta:
        case cashr_market:
        case om7_market:
            // The base menu icon serves the common, cashr and om7_market kinds.
            return com.zenvatix.siodroid.customize.base.cInterface.getMenuActionBarIcon();

        case hello_market:
        case hello_cashr_market:
        case hello_cli_market:
            return com.zenvatix.siodroid.customize.hello.cInterface.getMenuActionBarIcon();

        case posx_market:
        case posx_cli_market:
        case royal_market:
        case royal_cli_market:
            // posx and royal kinds get no menu icon, the same as for the plain action-bar icon.
            return null;

        case cli_beta:
        case cli_market:
        case om7_cli_market:
            // The cli kinds share the client menu icon.
            return com.zenvatix.siodroid.customize.client.cInterface.getMenuActionBarIcon();

        case newsoft_market:
        case newsoft_cashr_market:
        case newsoft_cli_market:
            return com.zenvatix.siodroid.customize.newsoft.cInterface.getMenuActionBarIcon();

        case sampos_market:
        case sampos_cashr_market:
        case sampos_cli_market:
            // All three sampos kinds are in one group here, unlike in getActionBarIcon.
            return com.zenvatix.siodroid.customize.sampos.cInterface.getMenuActionBarIcon();

        case kiosk_market:
        case kiosk_beta:
            return com.zenvatix.siodroid.customize.kiosk.cInterface.getMenuActionBarIcon();

        case white_beta:
        case white_apitest:
        case white_market:
            return com.zenvatix.siodroid.customize.white.cInterface.getMenuActionBarIcon();

        case ithqan_cashr_market:
        case ithqan_cashr_beta:
        case ithqan_cli_market:
            return com.zenvatix.siodroid.customize.ithqan.cInterface.getMenuActionBarIcon();

        case posg_market:
        case posg_cashr_market:
        case posg_cli_market:
            return com.zenvatix.siodroid.customize.posg.cInterface.getMenuActionBarIcon();


        case strongpos_market:
        case strongpos_cashr_market:
        case strongpos_cli_market:
            return com.zenvatix.siodroid.customize.strongpos.cInterface.getMenuActionBarIcon();


        case olepos_market:
        case olepos_cashr_market:
        case olepos_cli_market:
            return com.zenvatix.siodroid.customize.olepos.cInterface.getMenuActionBarIcon();

        case factorypos_market:
        case factorypos_cashr_market:
            // factorypos has two kinds in this group, both mapped to the factorypos menu icon.
            return com.zenvatix.siodroid.customize.factorypos.cInterface.getMenuActionBarIcon();

        case calsato_market:
        case calsato_cashr_market:
        case calsato_cli_market:
            return com.zenvatix.siodroid.customize.calsato.cInterface.getMenuActionBarIcon();


        case pulsa_cashr_market:
        case pulsa_cli_market:
        case pulsa_market:
            // pulsa kinds return null, so they show no menu icon.
            return null;


        default:
            // Kinds named nowhere above get no menu icon.
            return null;
        }
    }

    /**
     * Reads a boolean flag for the kind from the variant class. The variant answer is returned as
     * is, because a boolean has no spare value to mean "missing"; base is used only for kinds
     * whose case does not return.
     */
    public static boolean getBooleanElement(pPragma.pragmaKindEnum pragmaKind, String resource_name, String content_name) {
        switch (pragmaKind) {
        case hello_market:
        case hello_cashr_market:
        case hello_cli_market: {
            // The hello value is final: false from hello is not retried against base.
            return com.zenvatix.siodroid.customize.hello.cInterface.getBooleanElement(resource_name, content_name);
        }
        case royal_market:
        case royal_cli_market:
        {
            return com.zenvatix.siodroid.customize.royal.cInterface.getBooleanElement(resource_name, content_name);
        }
        case posx_market:
        case posx_cli_market: {
            return com.zenvatix.siodroid.customize.posx.cInterface.getBooleanElement(resource_name, content_name);
        }
        case newsoft_market:
        case newsoft_cashr_market:
        case newsoft_cli_market: {
            return com.zenvatix.siodroid.customize.newsoft.cInterface.getBooleanElement(resource_name, content_name);
        }
        case calsato_market:
        case calsato_cashr_market:
        case calsato_cli_market: {
            return com.zenvatix.siodroid.customize.calsato.cInterface.getBooleanElement(resource_name, content_name);
        }
        case olepos_market:
        case olepos_cashr_market:
        case olepos_cli_market: {
            return com.zenvatix.siodroid.customize.olepos.cInterface.getBooleanElement(resource_name, content_name);
        }
        case posg_market:
        case posg_cashr_market:
        case posg_cli_market: {
            return com.zenvatix.siodroid.customize.posg.cInterface.getBooleanElement(resource_name, content_name);
        }
        case sampos_market:
        case sampos_cashr_market:
        case sampos_cli_market: {
            return com.zenvatix.siodroid.customize.sampos.cInterface.getBooleanElement(resource_name, content_name);
        }
        case factorypos_market:
        case factorypos_cashr_market: {
            return com.zenvatix.siodroid.customize.factorypos.cInterface.getBooleanElement(resource_name, content_name);
        }
        case strongpos_market:
        case strongpos_cashr_market:
        case strongpos_cli_market: {
            return com.zenvatix.siodroid.customize.strongpos.cInterface.getBooleanElement(resource_name, content_name);
        }
        case chd_market: {
            // chd has its own flag set, as in the Drawable, colour and dimension lookups.
            return com.zenvatix.siodroid.customize.chd.cInterface.getBooleanElement(resource_name, content_name);

        }
        case kiosk_market:
        case kiosk_beta:

        {
            return com.zenvatix.siodroid.customize.kiosk.cInterface.getBooleanElement(resource_name, content_name);

        }
        case white_market:
        case white_beta:
        case white_apitest:

        {
            // white flags apply to market, beta and apitest alike.
            return com.zenvatix.siodroid.customize.white.cInterface.getBooleanElement(resource_name, content_name);

        }
        case ithqan_cashr_market:
        case ithqan_cashr_beta:
        case ithqan_cli_market: {
            return com.zenvatix.siodroid.customize.ithqan.cInterface.getBooleanElement(resource_name, content_name);

        }
        case cli_beta:
        case cli_market:
        case om7_cli_market: {
            // The cli kinds read flags from the client set.
            return com.zenvatix.siodroid.customize.client.cInterface.getBooleanElement(resource_name, content_name);
        }
        case common_demo:
        case common_beta:
        case common_market:
        case cashr_beta:
        case cashr_market:
        case om7_market:
        // This block is empty, so these kinds leave the switch and reach the base return below.
        case none: {

        }
        }

        // Reached by the common, cashr, om7_market and none kinds through the empty block, and by
        // any kind with no case at all. Example: pulsa_market is not named in this switch, so it
        // reads its flag from the base set here.
        return com.zenvatix.siodroid.customize.base.cInterface.getBooleanElement(resource_name, content_name);

    }

    /**
     * Reads a float dimension for the kind from its variant class and returns it unchanged; 0 is
     * not treated as missing, so there is no base retry once a variant answers.
     */
    public static float getDimensionElement(pPragma.pragmaKindEnum pragmaKind, String resource_name, String content_name) {
        switch (pragmaKind) {
        case hello_market:
        case hello_cashr_market:
        case hello_cli_market: {
            // hello kinds take hello dimensions with no fallback on any value.
            return com.zenvatix.siodroid.customize.hello.cInterface.getDimensionElement(resource_name, content_name);
        }
        case royal_market:
        case royal_cli_market: {
            return com.zenvatix.siodroid.customize.royal.cInterface.getDimensionElement(resource_name, content_name);
        }

        case strongpos_market:
        case strongpos_cashr_market:
        case strongpos_cli_market: {
            return com.zenvatix.siodroid.customize.strongpos.cInterface.getDimensionElement(resource_name, content_name);
        }

        case calsato_market:
        case calsato_cashr_market:
        case calsato_cli_market: {
            return com.zenvatix.siodroid.customize.calsato.cInterface.getDimensionElement(resource_name, content_name);
        }

        case olepos_market:
        case olepos_cashr_market:
        case olepos_cli_market: {
            return com.zenvatix.siodroid.customize.olepos.cInterface.getDimensionElement(resource_name, content_name);
        }

        case factorypos_market:
        case factorypos_cashr_market: {
            return com.zenvatix.siodroid.customize.factorypos.cInterface.getDimensionElement(resource_name, content_name);
        }

        case posx_market:
        case posx_cli_market: {
            return com.zenvatix.siodroid.customize.posx.cInterface.getDimensionElement(resource_name, content_name);
        }

        case newsoft_market:
        case newsoft_cashr_market:
        case newsoft_cli_market: {
            return com.zenvatix.siodroid.customize.newsoft.cInterface.getDimensionElement(resource_name, content_name);
        }

        case posg_market:
        case posg_cashr_market:
        case posg_cli_market: {
            return com.zenvatix.siodroid.customize.posg.cInterface.getDimensionElement(resource_name, content_name);
        }

        case sampos_market:
        case sampos_cashr_market:
        case sampos_cli_market: {
            return com.zenvatix.siodroid.customize.sampos.cInterface.getDimensionElement(resource_name, content_name);
        }

        case chd_market: {
            // chd dimensions come from the chd set.
            return com.zenvatix.siodroid.customize.chd.cInterface.getDimensionElement(resource_name, content_name);
        }

        case kiosk_market:
        case kiosk_beta: {
            return com.zenvatix.siodroid.customize.kiosk.cInterface.getDimensionElement(resource_name, content_name);
        }

        case white_market:
        case white_beta:
        case white_apitest: {
            // white kinds use the white dimensions.
            return com.zenvatix.siodroid.customize.white.cInterface.getDimensionElement(resource_name, content_name);
        }

        case ithqan_cashr_market:
        case ithqan_cashr_beta:
        case ithqan_cli_market: {
            return com.zenvatix.siodroid.customize.ithqan.cInterface.getDimensionElement(resource_name, content_name);
        }

        case cli_beta:
        case cli_market:
        case om7_cli_market: {
            // The cli kinds take client dimensions.
            return com.zenvatix.siodroid.customize.client.cInterface.getDimensionElement(resource_name, content_name);
        }
        case common_demo:
        case common_beta:
        case common_market:
        case cashr_beta:
        case cashr_market:
        case om7_market:
        case none: {
            // These kinds read dimensions from the base set.
            return com.zenvatix.siodroid.customize.base.cInterface.getDimensionElement(resource_name, content_name);
        }
        }

        // pulsa kinds are not named in this switch, so they reach this line and get base
        // dimensions, as does any other unnamed kind.
        return com.zenvatix.siodroid.customize.base.cInterface.getDimensionElement(resource_name, content_name);
    }

    /**
     * Returns an integer resource value for the kind.
     */
    public static int getIntegerElement(pPragma.pragmaKindEnum pragmaKind, String resource_name, String content_name) {
        // Every kind uses the base integers
        switch (pragmaKind) {
        case hello_market:
        case hello_cashr_market:
        case hello_cli_market:
        case none:
        case common_demo:
        case common_beta:
        case common_market:
        case cashr_beta:
        case cashr_market:
        default: {
            // Because default returns, every path through the switch returns, so Java needs no
            // statement after it.
            return com.zenvatix.siodroid.customize.base.cInterface.getIntegerElement(resource_name, content_name);
        }
        }

    }

}
