/*
 * Parses a small CSS-like text into per-selector property bundles and applies them to Android
 * views, toolbars and grids. The constructor runs parse, which splits the text into selector
 * blocks and stores each block's name/value pairs in allProps. Every later lookup reads that table
 * by component name, optionally with a state suffix such as ".pressed". apply(View) picks a
 * component name from the widget type and walks view trees. getDrawableBackground and
 * getColorStateList combine a base selector with its state variants into a StateListDrawable or a
 * ColorStateList. Backgrounds may be colors, plain images or nine-patch images, and nine-patch
 * padding is read by the nested NinePatchChunk parser.
 */
package cosmos.android.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cosmos.android.CosmosUtils;
import cosmos.android.scrim.SysParams;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Essa classe representa uma folha de estilo
 */
public class CosmosStyleSheet {

    /**
     * Pairs an Android state set with the selector suffix that holds the styles for that state.
     */
    private class StateStyle {

        /**
         * State attributes to match; a negative attribute id means the state must be absent, so
         * {-state_enabled} matches a disabled view.
         */
        public int[] attrs;
        public String style;

        public StateStyle(int attrs[], String style) {
            this.attrs = attrs;
            this.style = style;
        }
    }

    /*
     * Armazena as regex
     */
    private Pattern cssPatern = Pattern.compile("((?![\\s*])([^\\{]+)\\s*?\\{\\s*([^\\}]+)\\s*\\})", Pattern.DOTALL);
    /**
     * The pattern above finds each "selector { body }" block, with group 2 as the selector and
     * group 3 as the body; its lookahead keeps a match from starting at white space or '*'. This
     * pattern splits a body into "name: value" pairs in groups 1 and 2, and the trailing semicolon
     * is optional so the last pair may omit it.
     */
    private Pattern classPatern = Pattern.compile("(?![\\s*])([^\\:]+)\\s*\\:\\s*([^\\;]+)\\;?", Pattern.DOTALL);
    /*
     * Lista de todos os estilos possíveis para o estado do componente
     */
    private StateStyle[] stateStyles = new StateStyle[]{
            new StateStyle(new int[]{-android.R.attr.state_enabled}, "disabled"),
            new StateStyle(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, "focused"),
            new StateStyle(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, "pressed"),
            new StateStyle(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, "checked")
    };
    /*
     * Armazena todas as declarações (e as respectivas propriedades) nessa
     * folha de estilo
     */
    private Hashtable<String, Bundle> allProps = new Hashtable<String, Bundle>();
    /**
     * Supplies the resources for the platform default drawables.
     */
    private Activity activity;

    /**
     * Parses at once, so every lookup works right after construction.
     */
    public CosmosStyleSheet(Activity activity, String content) {
        this.activity = activity;
        parse(content);
    }

    /**
     * Parsea uma única definição de CSS
     *
     * @param selector    O seletor que identificará os componentes
     * @param definitions A(s) definição a ser lida. Devem estar igual ao
     *                    padrão do CSS (exceto quebras de linha)
     */
    public void parse(String selector, String definitions) {
        // Each find() yields one property, and a name repeated in the same block keeps its last
        // value. For "text-color: red; text-size: 14 " the bundle gets "text-color" → "red" and
        // "text-size" → "14 "; values are not trimmed here, so readers trim them.
        Matcher m = classPatern.matcher(definitions);
        Bundle props = new Bundle();
        while (m.find()) {
            props.putString(m.group(1), m.group(2));
        }
        // A selector that is defined again replaces the earlier block as a whole; properties are
        // not merged.
        if (allProps.containsKey(selector)) {
            allProps.remove(selector);
        }
        // The selector is stored trimmed, so "Button " is found as "Button".
        allProps.put(selector.trim(), props);
    }

    /**
     * Passa todas as declarações que estiverem nesse texto para a lista de
     * estilos possíveis
     *
     * @param content O conteúdo a ser parseado
     */
    public void parse(String content) {
        // Blocks are handled in text order, so a later block for the same selector wins.
        Matcher m = cssPatern.matcher(content);
        while (m.find()) {
            parse(m.group(2), m.group(3));
        }
    }

    /**
     * opacity must be a plain integer, because Integer.parseInt throws NumberFormatException for
     * text such as "50%". A view with no background is left unchanged.
     */
    public void applyOpacity(View comp, String opacity) {
        if (comp.getBackground() != null) {
            comp.getBackground().setAlpha(Integer.parseInt(opacity));
        }
    }

    /**
     * Builds an enabled/disabled StateListDrawable from background and keeps the alpha of the
     * view's current background, or 255 when it has none.
     */
    public void applyBackground(View comp, String background, String opacity) {

        StateListDrawable states = new StateListDrawable();

        Drawable drawEnabled = null;
        Drawable drawDisabled = null;
        // The disabled nine-patch takes its alpha from the "Field.disabled" block's opacity, which
        // is 255 when absent or unparseable.
        Bundle fieldDisabled = allProps.get("Field.disabled");
        String opac = fieldDisabled != null ? fieldDisabled.getString("opacity") : null;
        int opacField = 255;
        if (opac != null) {
            opacField = CosmosUtils.parseIntDef(opac.trim(), 255);
        }

        int op = 255;
        if (comp.getBackground() != null) {
            op = comp.getBackground().getAlpha();
        }
        if (background.startsWith("#")) {
            // #RRGGBB is parsed as hex; for example "#00ff00" with op 128 gives 0x8000ff00.
            int colorValue = Integer.parseInt(background.substring(1), 16);
            // alfa máximo precisa ser declarado
            colorValue = colorValue | (op << 24);
            drawEnabled = new ColorDrawable(colorValue);
            drawDisabled = new ColorDrawable(colorValue);
        } else {
            if (background.endsWith(".9.png")) {
                try {
                    InputStream inputStream = CosmosUtils.openImgPath(background);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    // The chunk is read from the decoded bitmap, and NinePatchChunk.deserialize
                    // supplies the padding rectangle for both drawables.
                    byte[] np = bitmap.getNinePatchChunk();
                    NinePatch.isNinePatchChunk(np);
                    NinePatchChunk chunks = NinePatchChunk.deserialize(np);
                    drawEnabled = new NinePatchDrawable(bitmap, np, chunks.mPaddings, null);
                    drawEnabled.setAlpha(op);
                    drawDisabled = new NinePatchDrawable(bitmap, np, chunks.mPaddings, null);
                    ((NinePatchDrawable) drawDisabled).setAlpha(opacField);
                } catch (Exception e) {
                    // Load failures are logged only in debug mode, and the drawables then stay
                    // null.
                    if (SysParams.getInstance().DebugMode) {
                        Log.e("COSMOS.DEBUG", e.getClass().getName() + " carregando nine-patch " + background + ":" + e.getMessage());
                    }
                }

            } else {

                // verifica se é uma imagem normal
                if (background.matches(".*(\\.jpg|\\.gif|\\.png)$")) {
                    try {
                        InputStream inputStream = CosmosUtils.openImgPath(background);
                        // The plain image drawable takes the current background's alpha.
                        Drawable beDraw = new BitmapDrawable(inputStream);
                        drawEnabled = beDraw;
                        beDraw.setAlpha(op);
                    } catch (Exception e) {
                        if (SysParams.getInstance().DebugMode) {
                            Log.e("COSMOS.DEBUG", e.getClass().getName() + " carregando imagem " + background + ":" + e.getMessage());
                        }
                    }
                } else {
                    int colorValue;
                    // Named colors are 24-bit RGB values; any other text goes to
                    // CosmosUtils.parseIntDef with 0 as the default.
                    if (background.equals("aqua")) {
                        colorValue = 0xffff;
                    } else if (background.equals("black")) {
                        colorValue = 0;
                    } else if (background.equals("blue")) {
                        colorValue = 0xff;
                    } else if (background.equals("fuchsia")) {
                        colorValue = 0xff00ff;
                    } else if (background.equals("gray")) {
                        colorValue = 0x808080;
                    } else if (background.equals("green")) {
                        colorValue = 0x8000;
                    } else if (background.equals("lime")) {
                        colorValue = 0xff00;
                    } else if (background.equals("maroon")) {
                        colorValue = 0x800000;
                    } else if (background.equals("navy")) {
                        colorValue = 0x80;
                    } else if (background.equals("olive")) {
                        colorValue = 0x808000;
                    } else if (background.equals("orange")) {
                        colorValue = 0xffa500;
                    } else if (background.equals("purple")) {
                        colorValue = 0x800080;
                    } else if (background.equals("red")) {
                        colorValue = 0xff0000;
                    } else if (background.equals("silver")) {
                        colorValue = 0xc0c0c0;
                    } else if (background.equals("teal")) {
                        colorValue = 0x8080;
                    } else if (background.equals("white")) {
                        colorValue = 0xffffff;
                    } else if (background.equals("yellow")) {
                        colorValue = 0xffff00;
                    } else {
                        colorValue = CosmosUtils.parseIntDef(background, 0);
                    }

                    // Same alpha rule as the hex branch: the current alpha becomes the top byte.
                    colorValue = colorValue | (op << 24);
                    drawEnabled = new ColorDrawable(colorValue);
                }
            }
        }

        // Entries are matched in insertion order, so an enabled view takes drawEnabled and any
        // other view takes drawDisabled.
        states.addState(new int[]{android.R.attr.state_enabled}, drawEnabled);
        states.addState(new int[]{-android.R.attr.state_enabled}, drawDisabled);
        comp.setBackgroundDrawable(states);

    }

    /**
     * Platform fallback drawables for three component names; any other name gives null, so the
     * caller may end up with no background to set.
     */
    private Drawable getDefaultDrawable(String component) {
        if (component.equals("Field")) {
            return getDefaultDrawable(android.R.drawable.editbox_background);
        } else if (component.equals("Button")) {
            return getDefaultDrawable(android.R.drawable.btn_default);
        } else if (component.equals("Label")) {
            return getDefaultDrawable(android.R.drawable.screen_background_dark_transparent);
        }
        return null;
    }

    private Drawable getDefaultDrawable(int id) {
        return activity.getResources().getDrawable(id);
    }

    /**
     * Resolves a hex or named color to a 24-bit RGB int with no alpha. An unknown name gives 0,
     * which callers turn into black once they OR in alpha. A "#" value that is not valid hex, or
     * that exceeds 7fffffff, makes Integer.parseInt throw NumberFormatException to the caller.
     */
    private int getColorValue(String color) {
        int colorValue = 0;
        // The last value of a block keeps the white space before its closing brace.
        color = color.trim();
        if (color.startsWith("#")) {
            colorValue = Integer.parseInt(color.substring(1), 16);
        } else if (color.equals("aqua")) {
            colorValue = 0xffff;
        } else if (color.equals("black")) {
            colorValue = 0;
        } else if (color.equals("blue")) {
            colorValue = 0xff;
        } else if (color.equals("fuchsia")) {
            colorValue = 0xff00ff;
        } else if (color.equals("gray")) {
            colorValue = 0x808080;
        } else if (color.equals("green")) {
            colorValue = 0x8000;
        } else if (color.equals("lime")) {
            colorValue = 0xff00;
        } else if (color.equals("maroon")) {
            colorValue = 0x800000;
        } else if (color.equals("navy")) {
            colorValue = 0x80;
        } else if (color.equals("olive")) {
            colorValue = 0x808000;
        } else if (color.equals("orange")) {
            colorValue = 0xffa500;
        } else if (color.equals("purple")) {
            colorValue = 0x800080;
        } else if (color.equals("red")) {
            colorValue = 0xff0000;
        } else if (color.equals("silver")) {
            colorValue = 0xc0c0c0;
        } else if (color.equals("teal")) {
            colorValue = 0x8080;
        } else if (color.equals("white")) {
            colorValue = 0xffffff;
        } else if (color.equals("yellow")) {
            colorValue = 0xffff00;
        }
        return colorValue;
    }

    private Bitmap createAlphaBitimap(Bitmap image, int opacity) {
        // Below 255, the pixels are redrawn onto a new ARGB_8888 bitmap through a Paint with that
        // alpha, which bakes the transparency in. At 255 or above, the original bitmap is returned
        // unchanged.
        if (opacity < 255) {
            Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAlpha(opacity);
            canvas.drawBitmap(image, 0, 0, paint);
            return bitmap;
        } else return image;
    }

    /**
     * Returns null when the image can't be opened or decoded, and logs only in debug mode.
     */
    private BitmapDrawable createBitmap(String imgFile, int opacity) {
        BitmapDrawable beDraw = null;
        try {
            InputStream inputStream = CosmosUtils.openImgPath(imgFile);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            Bitmap noAlpha = createAlphaBitimap(bitmap, opacity);
            beDraw = new BitmapDrawable(noAlpha);
            beDraw.setAlpha(opacity);
        } catch (Exception e) {
            if (SysParams.getInstance().DebugMode) {
                Log.e("COSMOS.DEBUG", e.getClass().getName() + " carregando imagem " + imgFile + ":" + e.getMessage());
            }
        }
        return beDraw;
    }

    private NinePatchDrawable createNinePatch(String imgFile, int opacity) {
        NinePatchDrawable beDraw = null;
        try {
            InputStream inputStream = CosmosUtils.openImgPath(imgFile);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            Bitmap noAlpha = createAlphaBitimap(bitmap, opacity);
            // The chunk is read from the decoded original, not from the redrawn copy, because a
            // bitmap freshly created and drawn through a Canvas carries no nine-patch chunk.
            byte[] np = bitmap.getNinePatchChunk();
            NinePatch.isNinePatchChunk(np);
            // A missing or malformed chunk raises an exception here or on mPaddings, and the catch
            // turns that into a null result.
            NinePatchChunk chunks = NinePatchChunk.deserialize(np);
            beDraw = new NinePatchDrawable(noAlpha, np, chunks.mPaddings, null);
        } catch (Exception e) {
            if (SysParams.getInstance().DebugMode) {
                Log.e("COSMOS.DEBUG", e.getClass().getName() + " carregando nine-patch " + imgFile + ":" + e.getMessage());
            }
        }
        return beDraw;
    }

    /**
     * Builds one drawable from a block's "background" and "opacity"; the result is null when the
     * block or its background is missing.
     */
    private Drawable getSingleDrawableBackground(Drawable defDrawable, Bundle props) {
        Drawable drawBackground = null;
        if (props != null) {
            String background = props.getString("background");
            String opacity = props.getString("opacity");
            int alpha = 255;
            if (opacity != null) {
                // Percent example: "50%" → 255*50/100 = 127 with integer division. A bad number
                // falls back to 100% in this form, or to 255 in the plain form.
                if (opacity.trim().endsWith("%")) {
                    String trimmed = opacity.trim();
                    int perct = CosmosUtils.parseIntDef(trimmed.substring(0, trimmed.length() - 1), 100);
                    alpha = (255 * perct) / 100;
                } else {
                    alpha = CosmosUtils.parseIntDef(opacity.trim(), 255);
                }
            }

            if (background != null) {
                try {
                    if (background.endsWith(".9.png")) {
                        // Image names are resolved under "img/" through
                        // CosmosUtils.provideResourcePath. An IOException from that call is logged
                        // and leaves the result null.
                        drawBackground = createNinePatch(CosmosUtils.provideResourcePath("img/" + background, true, true, true), alpha);
                    } else if (background.matches(".*(\\.jpg|\\.gif|\\.png)$")) {
                        drawBackground = createBitmap(CosmosUtils.provideResourcePath("img/" + background, true, true, true), alpha);
                    } else {
                        int colorValue = getColorValue(background);
                        // Alpha goes into the top byte; for example "red" at 50% gives 0x7fff0000.
                        drawBackground = new ColorDrawable(colorValue | (alpha << 24));
                    }
                } catch (IOException ioe) {
                    Log.e("COSMOS.DEBUG", "Erro carregando background: " + ioe.getMessage());
                }
            }
        }
        return drawBackground;
    }

    /**
     * Grid colors come from the "Form" block and are passed on as 24-bit values, with no alpha
     * added here.
     */
    public void applyGridStyles(FormList grid) {
        Bundle styleForm = allProps.get("Form");
        if (styleForm != null) {
            String headerColor = styleForm.getString("header-color");
            String rowColor = styleForm.getString("row-color");
            String alternateColor = styleForm.getString("alternate-color");
            if (headerColor != null) {
                grid.setHeaderColor(getColorValue(headerColor));
            }
            if (rowColor != null) {
                grid.setRowColor(getColorValue(rowColor));
            }
            if (alternateColor != null) {
                grid.setAlternateRowColor(getColorValue(alternateColor));
            }
        }
    }

    /**
     * Styles the activity's toolbar from the "Title" block. The activity must be a CosmosBaseForm,
     * or the cast throws ClassCastException.
     */
    public void apply(Activity activity) {
        Bundle styleForm = allProps.get("Title");
        if (styleForm != null) {
            CosmosBaseForm cosForm = (CosmosBaseForm) activity;
            Toolbar toolbar = cosForm.getToolbar();
            Drawable drawable = getSingleDrawableBackground(null, styleForm);
            String titleColor = styleForm.getString("text-color");
            String backColor = styleForm.getString("background-color");
            String shadowColor = styleForm.getString("shadow-color");
            if (backColor != null) {
                int colorValue = getColorValue(backColor);
                // The top byte is set so that the color is fully opaque.
                toolbar.setBackgroundColor(0xff000000 | colorValue);
            }
            if (titleColor != null) {
                int colorValue = getColorValue(titleColor);
                toolbar.setTitleTextColor(0xff000000 | colorValue);
            }
            if (shadowColor != null && toolbar != null) {
                getColorValue(shadowColor);
            }

            if (drawable != null) {
                if (toolbar != null) {
                    ViewParent pai = toolbar.getParent();
                    if (pai != null && (pai instanceof View)) {

                    }
                    // This runs after background-color, so a drawable from "background" replaces
                    // that color when both are given.
                    toolbar.setBackgroundDrawable(drawable);
                }
            }

            // Title padding values are treated as dp and converted to pixels, while apply(View,
            // String) passes its values unconverted.
            int[] padding = getPadding("Title");
            if (padding != null) {
                toolbar.setPadding(CosmosUtils.dpToPixels(padding[1]), CosmosUtils.dpToPixels(padding[0]), CosmosUtils.dpToPixels(padding[3]),
                        CosmosUtils.dpToPixels(padding[2]));
            }


        }
    }

    /**
     * Aplica as propriedades CSS que forem de imagem de background
     *
     * @param component O componente a ser aplicado o background
     * @return Um drawable com os estados escolhidos, configurados
     */
    private Drawable getDrawableBackground(String component) {
        // Nothing is built unless the base selector exists, so a state block such as
        // "Button.pressed" on its own is ignored.
        Bundle props = allProps.get(component);

        if (props != null) {
            Bundle propsDisabled = allProps.get(component + ".disabled");
            Bundle propsFocused = allProps.get(component + ".focused");
            Bundle propsPressed = allProps.get(component + ".pressed");
            Bundle propsChecked = allProps.get(component + ".checked");

            Drawable drawNormal;
            Drawable drawDisabled = null;
            Drawable drawFocused = null;
            Drawable drawPressed = null;
            Drawable drawChecked = null;

            drawNormal = getSingleDrawableBackground(null, props);

            if (drawNormal == null) {
                // se não tiver o background "normal" põe o background padrão
                drawNormal = getDefaultDrawable(component);
            }
            // Each state drawable is null when its block is missing or has no background.
            drawDisabled = getSingleDrawableBackground(drawNormal, propsDisabled);
            drawFocused = getSingleDrawableBackground(drawNormal, propsFocused);
            drawPressed = getSingleDrawableBackground(drawNormal, propsPressed);
            drawChecked = getSingleDrawableBackground(drawNormal, propsChecked);

            if (drawDisabled != null || drawFocused != null || drawPressed != null ||
                    drawChecked != null) {

                // StateListDrawable picks the first entry whose states match, so the state entries
                // come before the enabled entry. Example: with only "Button.pressed" styled, the
                // list is pressed+enabled → pressed drawable, enabled → normal, empty → normal.
                StateListDrawable states = new StateListDrawable();
                if (drawDisabled != null) {
                    states.addState(new int[]{-android.R.attr.state_enabled}, drawDisabled);
                }
                if (drawFocused != null) {
                    states.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, drawFocused);
                }
                if (drawPressed != null) {
                    states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawPressed);
                }
                if (drawChecked != null) {
                    states.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, drawChecked);
                }

                states.addState(new int[]{android.R.attr.state_enabled}, drawNormal);
                // The empty state set is the catch-all entry, so any state not listed above still
                // shows the normal background.
                states.addState(new int[]{}, drawNormal);

                return states;
            } else {
                // With no state variants, the normal drawable is returned as is, and it may be
                // null for names with no default.
                return drawNormal;
            }
        }
        return null;
    }

    /**
     * Obtem um ColorStateList com a cor (conforme os possíveis estados dos
     * componentes) que foi definida.
     *
     * @param component A declaração de COMPONENTE que será procurada. Nesse
     *                  caso, a cor será procurada pela propriedade "text-color"
     * @return Um objeto ColorStateList com as cores
     */
    public ColorStateList getColorStateList(String component) {
        return getColorStateList(component, "text-color");
    }

    /**
     * Obtem um ColorStateList com a cor (conforme os possíveis estados dos
     * componentes) que foi definida.
     *
     * @param component A declaração que será procurada.
     * @param property  A propriedade de cor que será buscada
     * @return Um objeto ColorStateList com as cores
     */

    public ColorStateList getColorStateList(String component, String property) {
        // Returns null when the selector is absent; a block without the property gives opaque
        // black.
        Bundle props = allProps.get(component);
        if (props != null) {
            String colorString = props.getString(property);
            int defaultColor = 0;
            if (colorString != null) {
                defaultColor = getColorValue(colorString);
            }

            // pega os outros estados
            ArrayList<int[]> lcstate = new ArrayList<int[]>();
            ArrayList<Integer> lcolor = new ArrayList<Integer>();

            // Variants are gathered in stateStyles order (disabled, focused, pressed, checked),
            // which is also the order in which they are matched.
            for (StateStyle state : stateStyles) {
                Bundle propsState = allProps.get(component + "." + state.style);
                if (propsState != null) {
                    String colorStr = propsState.getString(property);
                    if (colorStr != null) {
                        lcstate.add(state.attrs);
                        lcolor.add(getColorValue(colorStr));
                    }
                }
            }
            int size = lcstate.size();
            if (size > 0) {
                // pelo menos um estado diferente foi encontrado
                int[][] states = new int[size + 2][1];
                int[] colors = new int[size + 2];

                // padrão, depois dos estados, que valem primeiro
                states[size][0] = android.R.attr.state_enabled;
                colors[size] = defaultColor | 0xff000000;

                // estado normal (se nenhum outro valer)
                states[size + 1] = new int[0];
                colors[size + 1] = defaultColor | 0xff000000;

                for (int i = 0; i < lcstate.size(); i++) {
                    // Only the first attribute of each StateStyle is kept, so "pressed" matches on
                    // state_pressed alone. Example: text-color red plus Button.pressed text-color
                    // blue gives the states {pressed}, {enabled}, {} with the colors 0xff0000ff,
                    // 0xffff0000, 0xffff0000.
                    states[i][0] = lcstate.get(i)[0];
                    colors[i] = lcolor.get(i) | 0xff000000;
                }

                return new ColorStateList(states, colors);
            } else {
                return ColorStateList.valueOf(defaultColor | 0xff000000);
            }
        }
        return null;
    }

    /**
     * -1 means no size: the selector is absent, the property is missing, or the value doesn't
     * parse.
     */
    public int getTextSize(String component) {
        Bundle props = allProps.get(component);
        if (props != null) {
            String textSize = props.getString("text-size");
            if (textSize != null) {
                return CosmosUtils.parseIntDef(textSize.trim(), -1);
            }
        }
        return -1;
    }

    /**
     * Reads a CSS-style shorthand of space-separated numbers and returns {top, right, bottom,
     * left}, or null when nothing is given.
     */
    public int[] getPadding(String component) {
        Bundle props = allProps.get(component);
        if (props != null) {
            String paddingStr = props.getString("padding");
            // verifica se tem padding
            if (paddingStr != null) {
                Matcher m = Pattern.compile("([^\\s]+)", Pattern.DOTALL).matcher(paddingStr.trim());

                int top = 0;
                int right = 0;
                int bottom = 0;
                int left = 0;

                int i = 0;
                while (m.find()) {
                    i++;

                    // A token that doesn't parse counts as 0 but still moves on to the next
                    // position.
                    int value = CosmosUtils.parseIntDef(m.group(0), 0);

                    // One value sets all four sides, a second sets left and right, a third sets
                    // bottom and a fourth sets left; tokens after the fourth are ignored. Example:
                    // "4 8 2" gives top 4, right 8, bottom 2, left 8.
                    if (i == 1) {
                        top = value;
                        left = value;
                        bottom = value;
                        right = value;
                    } else if (i == 2) {
                        left = value;
                        right = value;
                    } else if (i == 3) {
                        bottom = value;
                    } else if (i == 4) {
                        left = value;
                    }
                }
                if (i > 0) {
                    int[] ret = new int[4];
                    ret[0] = top;
                    ret[1] = right;
                    ret[2] = bottom;
                    ret[3] = left;
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * Applies the background, text color, text size and padding of one selector. Each is skipped
     * when undefined, which leaves the view's current value in place.
     */
    public void apply(View view, String component) {
        Drawable draw = getDrawableBackground(component);
        if (draw != null) {

            view.setBackgroundDrawable(draw);
        }
        if (view instanceof TextView) {
            ColorStateList colorStateList = getColorStateList(component, "text-color");
            if (colorStateList != null) {
                ((TextView) view).setTextColor(colorStateList);
            }
            int fontSize = getTextSize(component);

            // The size goes to TextView.setTextSize(float), which reads it as scaled pixels.
            if (fontSize > 0) {
                ((TextView) view).setTextSize(fontSize);
            }

            int[] padding = getPadding(component);
            if (padding != null) {
                ((TextView) view).setPadding(padding[1], padding[0], padding[3], padding[2]);
            }

        }
    }

    public void apply(View view) {
        // The checks run from most to least specific, because EditText, CheckBox and Button are
        // all TextView subclasses and CheckBox is also a Button.
        if (view instanceof EditText) {
            apply(view, "Field");
        } else if (view instanceof CheckBox) {
            apply(view, "Checkbox");
        } else if (view instanceof Button) {
            apply(view, "Button");
        } else if (view instanceof TextView) {
            apply(view, "Label");
        }
        // Composite widgets have their parts styled directly. The children of a FormListRowLayout
        // are not walked, and any other ViewGroup is walked recursively, so a whole layout can be
        // styled from its root.
        if (view instanceof CosmosCombobox) {
            apply(((CosmosCombobox) view).getButton(), "Combobox");
        } else if (view instanceof SpinNumber) {
            SpinNumber spin = (SpinNumber) view;
            apply(spin.getButtonNegative(), "Button");
            apply(spin.getButtonCalc(), "Button");
            apply(spin.getButtonPositive(), "Button");
            apply(spin.getEditText(), "Field");
            spin.setButtonsPadding(5);
        } else if (!(view instanceof FormListRowLayout)) {
            // se for algum layout, tenta aplicar aos filhos
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int c = vg.getChildCount();
                for (int i = 0; i < c; i++) {
                    apply(vg.getChildAt(i));
                }
            }
        }
    }

    /**
     * Reads the serialized chunk returned by Bitmap.getNinePatchChunk to obtain the padding
     * rectangle.
     */
    static class NinePatchChunk {
        public static final int TRANSPARENT_COLOR = 0x00000000;
        public static final int NO_COLOR = 0x00000001;

        public int mDivX[];
        public int mDivY[];
        public int mColor[];
        public Rect mPaddings = new Rect();

        /**
         * Fills data with consecutive ints read from the buffer's current position.
         */
        private static void readIntArray(int data[], ByteBuffer buffer) {
            final int N = data.length;
            for (int i = 0; i < N; i++) {
                data[i] = buffer.getInt();
            }
        }

        private static void checkDivCount(int length) {
            // Each div array must be non-empty and have an even length.
            if (length == 0 || (length & 0x01) != 0) {
                throw new RuntimeException("invalid nine-patch: " + length);
            }
        }

        /**
         * Deserialize the nine-patch chunk data.
         *
         * @param data The nine patch data buffer
         * @return a new nine-patch structure
         */
        public static NinePatchChunk deserialize(byte[] data) {
            // The chunk is read in the platform's native byte order.
            ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());

            // A zero first byte yields null instead of a chunk.
            if (byteBuffer.get() == 0) {
                return null;
            }

            final NinePatchChunk chunk = new NinePatchChunk();
            // Counts are single signed bytes, so a value above 127 becomes negative and the array
            // allocation throws NegativeArraySizeException.
            chunk.mDivX = new int[byteBuffer.get()];
            chunk.mDivY = new int[byteBuffer.get()];
            chunk.mColor = new int[byteBuffer.get()];

            checkDivCount(chunk.mDivX.length);
            checkDivCount(chunk.mDivY.length);

            // skip 8 bytes
            byteBuffer.getInt();
            byteBuffer.getInt();

            // The chunk stores padding as left, right, top, bottom.
            chunk.mPaddings.left = byteBuffer.getInt();
            chunk.mPaddings.right = byteBuffer.getInt();
            chunk.mPaddings.top = byteBuffer.getInt();
            chunk.mPaddings.bottom = byteBuffer.getInt();

            // skip 4 bytes
            byteBuffer.getInt();

            readIntArray(chunk.mDivX, byteBuffer);
            readIntArray(chunk.mDivY, byteBuffer);
            readIntArray(chunk.mColor, byteBuffer);

            return chunk;
        }

    }

}
