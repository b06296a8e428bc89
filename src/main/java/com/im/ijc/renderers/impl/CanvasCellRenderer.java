/*
 * Handlers are found by class name through CanvasUtils in the constructors and setEventHandler;
 * setField then checks script-editing rights and the visualization license, and swaps in the empty
 * handler when no license applies. Each table render pushes configMap into the handler, converts
 * the cell value, and keeps the converted value so paintComponent can pass it to the handler.
 * render repeats that flow for printing, and getTemplate writes a report image element whose
 * expression finds this renderer again in the print context.
 */
package com.im.ijc.renderers.impl;

import com.google.common.base.Strings;
import com.im.commons.ui.Dialogs;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFSchemas;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.friend.commons.IJCLicenses;
import com.im.df.api.friend.security.AccessControls;
import com.im.df.api.support.CannotEditScriptException;
import com.im.ijc.core.api.canvas.CanvasCellHandler;
import com.im.ijc.core.api.canvas.CanvasUtils;
import com.im.ijc.core.api.renderers.IJCWidgetPrintRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetRendererSettings;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.RenderersBinding;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.jamesmurty.utils.XMLBuilder;

import groovy.json.JsonException;
import groovy.json.JsonSlurper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.JRException;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

/**
 * A table cell renderer that delegates painting, background and tooltip to a
 * {@link CanvasCellHandler} selected by class name and configured with a JSON
 * map. Config and event handler have a getter and setter to allow for
 * customization in the form designer. Handlers can also be looked up by field
 * class or MIME type. The renderer uses an empty handler by default to avoid
 * null checks.
 */
public class CanvasCellRenderer extends DefaultTableCellRenderer
   implements IJCWidgetTableCellRenderer
            , RenderersBinding.Field
            , RenderersBinding.ResultSet
            , IJCWidgetRendererSettings<com.chemaxon.ijc.form.api.renderers.CanvasCellRenderer>
            , JRPrintable
            , IJCWidgetPrintRenderer
{
   private static final Logger LOG = Logger.getLogger(CanvasCellRenderer.class
      .getName());
   private static final String NO_LICENSE_MSG = NbBundle.getMessage(CanvasCellRenderer.class, "LBL_NoLicense");
   /**
    * Shared by every instance; setField and setEventHandler install it when no license applies, so
    * painting does nothing.
    */
   private static final CanvasCellHandler EMPTY_CELL_HANDLER = new CanvasCellHandler()
   {
      @Override
      public void onPaintComponent(Graphics g, DefaultTableCellRenderer cell, Object value)
      {
      }
   };

   /* -- section helper properties ------------------------------------------ */
   private String config;
   /**
    * Stays null when the no-argument constructor is used or the handler class is not found, until
    * setConfig or setEventHandler parses a config.
    */
   private Map<String, Object> configMap;
   /**
    * Holds the handler's class name; toFormsModel and the bean properties read it, and it is kept
    * even when no handler is found for it.
    */
   private String eventHandler;
   private DFField field;
   private DFResultSet resultSet;
   /**
    * Both flags stay true until setField checks the schema.
    */
   private boolean canEditScript = true;
   private boolean hasLicense = true;
   /* -- section private properties ----------------------------------------- */

   private CanvasCellHandler handler = EMPTY_CELL_HANDLER;
   /**
    * Holds the converted value from the last getTableCellRendererComponent call, which
    * paintComponent then passes to the handler.
    */
   private volatile Object value;

   /**
    * Default constructor.
    */
   CanvasCellRenderer()
   {
   }

   CanvasCellRenderer(String config, String eventHandler)
   {
      this.config = config;
      this.eventHandler = eventHandler;
      // When no handler matches the name, the empty handler and a null configMap remain, but
      // config and eventHandler are still stored.
      final CanvasCellHandler cellHandler = CanvasUtils.findHandlerByClassName(eventHandler);
      if (cellHandler != null)
      {
         handler = cellHandler;
         configMap = configAsMap(config);
      }
   }

   CanvasCellRenderer(CanvasCellHandler handler)
   {
      // The handler's default config becomes this renderer's config.
      this.config = handler.getDefaultConfig();
      this.eventHandler = handler.getClass().getName();
      this.handler = handler;
      configMap = configAsMap(config);
   }

   /**
    * Get handler by field class.
    */
   public static CanvasCellHandler findHandlerByFieldClass(final Class fieldClass)
   {
      if (fieldClass != null)
      {
         // Returns the first handler in lookup order that supports the class; null when none does
         // or the class is null.
         for (CanvasCellHandler handler : Lookup.getDefault().lookupAll(
            CanvasCellHandler.class))
         {
            if (handler.supportsType(fieldClass))
            {
               return handler;
            }
         }
      }
      return null;
   }

   /**
    * Get handler by mime type.
    */
   public static CanvasCellHandler findHandlerByMimeType(final String mimeType)
   {
      if (!Strings.isNullOrEmpty(mimeType))
      {
         // Same first-match rule as findHandlerByFieldClass; a null or empty MIME type returns
         // null without a lookup.
         for (CanvasCellHandler handler : Lookup.getDefault().lookupAll(
            CanvasCellHandler.class))
         {
            if (handler.supportsMimeType(mimeType))
            {
               return handler;
            }
         }
      }
      return null;
   }

   private static Map<String, Object> configAsMap(String config)
   {
      if ((config == null)
          || config.isEmpty()
          || config.trim().isEmpty())
      {
         // Null, empty or blank text, a parse error, or JSON that is not an object (for example
         // "[1,2]") all give the empty map, so this never returns null.
         return Collections.EMPTY_MAP;
      }
      else
      {
         try
         {
            final Object json = new JsonSlurper().parseText(config);
            return (json instanceof Map) ? (Map) json : Collections.EMPTY_MAP;
         }
         catch (JsonException ex)
         {
            return Collections.EMPTY_MAP;
         }
      }
   }

   public String getConfig()
   {
      return config;
   }

   public void setConfig(String newConfig)
   {
      // Equal values, including both null, return early without parsing or a dialog.
      if (Objects.equals(config, newConfig))
      {
         return;
      }

      Object json;
      // perform a simple check to ensure it's a valid json map format for the user
      try
      {
         // A blank config is a valid empty map, as configAsMap reads it.
         json = (newConfig == null || newConfig.trim().isEmpty()) ? Collections.EMPTY_MAP : new JsonSlurper().parseText(newConfig);
         if (!(json instanceof Map))
         {
            // A valid JSON value that is not a map, such as "42", is routed to the same catch
            // block.
            throw new JsonException("Not a JSON map");
         }
      }
      catch (JsonException ex)
      {
         String msg = "Invalid JSON map format: ";
         LOG.log(Level.INFO, msg, ex);
         Dialogs.showInfo(msg + newConfig);
         // On invalid input both config and configMap keep their previous values.
         return;
      }
      config = newConfig;
      configMap = configAsMap(config);
   }

   public String getEventHandler()
   {
      // When script editing is not allowed, the exception's message is returned in place of the
      // class name.
      return canEditScript ? eventHandler : new CannotEditScriptException().getMessage();
   }

   public void setEventHandler(String newEventHandler)
   {
      if (canEditScript)
      {
         newEventHandler = newEventHandler.trim();
         if (Objects.equals(eventHandler, newEventHandler))
         {
            return;
         }

         final CanvasCellHandler cellHandler = CanvasUtils.findHandlerByClassName(newEventHandler);
         if (cellHandler == null)
         {
            Dialogs.showInfo("Cell event handler not found for class " + newEventHandler);
            return;
         }

         // Switching handler replaces the config with the new handler's default, discarding the
         // previous config.
         config = cellHandler.getDefaultConfig();
         eventHandler = newEventHandler;
         // Without a license the empty handler stays, as setField left it.
         handler = hasLicense ? cellHandler : EMPTY_CELL_HANDLER;
         configMap = configAsMap(config);
      }
      else
      {
         Dialogs.showError(new CannotEditScriptException().getMessage());
      }
   }

   /**
    * Overriding parent to provide better vertical sizing.
    */
   @Override
   public int getVerticalWeight()
   {
      return 5;
   }

   /**
    * Returns a lookup containing only this renderer.
    */
   @Override
   public Lookup getLookup()
   {
      return Lookups.singleton(this);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected,
      boolean hasFocus, int row,
      int column)
   {
      DefaultTableCellRenderer cell = (DefaultTableCellRenderer) super.getTableCellRendererComponent(
         table, value, isSelected, hasFocus, row, column);

      if (table == null)
      {
         // no table: return the plain cell without handler customization
         return cell;
      }

      // configMap is pushed into the handler on every call, before getValue converts the cell
      // value.
      handler.setConfig(configMap);
      this.value = handler.getValue(value);

      if (isSelected)
      {
         // Selection colour wins over any handler background.
         cell.setBackground(table.getSelectionBackground());
      }
      else
      {
         final Color background = handler.getBackground(this.value);
         if (background != null)
         {
            cell.setBackground(background);
         }
         else
         {
            cell.setBackground(table.getBackground());
         }
      }
      cell.setBorder(null);
      // A null text leaves the cell to the handler's painting; without a license the message is
      // shown instead.
      cell.setText(hasLicense ? null : NO_LICENSE_MSG);
      cell.setToolTipText(handler.getToolTipText(this.value));
      return cell;
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      super.paintComponent(g);
      // The handler paints after the default label painting, using the value stored by the last
      // getTableCellRendererComponent call.
      handler.onPaintComponent(g, this, value);
   }

   @Override
   public DFField getField()
   {
      return field;
   }

   @Override
   public void setField(final DFField field)
   {
      this.field = field;
      // The field must have an entity and a schema; both rights are decided from that schema.
      final DFSchema schema = field.getEntity().getSchema();
      canEditScript = AccessControls.canCreateOrEditScripts(schema);
      hasLicense = IJCLicenses.hasVisualizationLicense() || DFSchemas.isSampleProject(schema);
      if (!hasLicense)
      {
         handler = EMPTY_CELL_HANDLER;
      }
      // The field is passed to whichever handler is installed, including the empty one.
      handler.setField(field);
   }

   @Override
   public DFResultSet getResultSet()
   {
      return resultSet;
   }

   @Override
   public void setResultSet(final DFResultSet rs)
   {
      this.resultSet = rs;
      this.handler.setResultSet(resultSet);
   }

   @Override
   public com.chemaxon.ijc.form.api.renderers.CanvasCellRenderer toFormsModel()
   {
      final com.chemaxon.ijc.form.api.renderers.CanvasCellRenderer settings = new com.chemaxon.ijc.form.api.renderers.CanvasCellRenderer();
      settings.setConfig(config);
      settings.setEventHandler(eventHandler);
      return settings;
   }

   @Override
   public void getTemplate(final JRXMLTemplateBuilder builder, final Rectangle2D printPosition, boolean isCell) throws JRException
   {
      // Cells get a border width of 1 on every side and other elements get 0.
      int width = isCell ? 1 : 0;
      getTemplate(builder, printPosition, width, width, width, width);
   }

   @Override
   public void getTemplate(final JRXMLTemplateBuilder builder, final Rectangle2D printPosition, double lineWidthTop, double lineWidthLeft, double lineWidthBottom, double lineWidthRight) throws JRException
   {
      // The renderer is registered in the print context under a new parameter name, and the image
      // expression builds a WidgetValueRenderer from that component and the value of this
      // renderer's field, so getField must be non-null here.
      final String rendererParam = builder.createNewParamName();
      builder.getPrintContextBuilder().addContextComponents(rendererParam, this);
      final String imageExpr = "new com.im.ijc.jrprinting.renderer.WidgetValueRenderer("
         + "(com.im.ijc.core.api.renderers.IJCWidgetPrintRenderer) "
         + "$P{JRPRINTCONTEXT}.getComponent(\"" + rendererParam + "\"), "
         + "$F{" + getField().getId() + "})";
      try
      {
         // The image element is appended to the report's detail band; an XPath failure is wrapped
         // in a JRException.
         XMLBuilder b = builder.getXMLBuilder()
            .xpathFind("/jr:jasperReport/jr:detail/jr:band",
               new JRNamespaceContext()).e("image");
         b = builder.addReportElement(b, printPosition).up();

         b = JRXMLTemplateBuilder.createBoxTemplate(b, lineWidthTop, lineWidthLeft, lineWidthBottom, lineWidthRight);

         b
            .e("graphicElement")
            .a("stretchType", "NoStretch")
            .up()
            .e("imageExpression")
            .a("class", "net.sf.jasperreports.engine.JRRenderable")
            .cdata(imageExpr)
            .up()
            .up();
      }
      catch (XPathExpressionException ex)
      {
         throw new JRException(ex);
      }

   }

   @Override
   public void render(final Graphics2D g2d, final Rectangle2D rect2d, final Object value)
   {
      int x = (int) rect2d.getX();
      int y = (int) rect2d.getY();
      int w = (int) rect2d.getWidth();
      int h = (int) rect2d.getHeight();
      
      // Same order as the table path: config first, then value conversion, then background and
      // painting with the converted value.
      handler.setConfig(configMap);
      // As in the table, the background comes from the converted value.
      final Object newValue = handler.getValue(value);
      final Color background = handler.getBackground(newValue);
      if (background != null)
      {
         // The background runs one unit past each side: for x 10 and width 50 it covers 9 to 60.
         Graphics g = g2d.create(x - 1, y, w + 2, h);
         g.setColor(background);
         g.fillRect(0, 0, w + 2, h);
         g.dispose();
      }

      Graphics g = g2d.create(x, y, w, h);
      // The renderer is resized to the print area so the handler sees the size it paints into.
      this.setSize(w, h);
      handler.onPaintComponent(g, this, newValue);
      g.dispose();
   }
   
}
