/*
 * Implements the Property RETURN function, whose single argument is an identifier naming a
 * dimension, hierarchy or level followed by a property name. setup splits that identifier instead
 * of evaluating it whole: everything but the last part is evaluated and reduced to its dimension,
 * and the last part becomes the property name. createProcessors can only run after a successful
 * setup and builds one property processor from those two values.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEntity;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.id.OlapEntityIdentifier;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;
import rallemex.iccube.olap.eval.id.OlapIdentifierInstr;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.eval.select.context.OlapEvaluationContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughPropertyReturnProcessor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughPropertyFunctionReturn extends OlapDrillthroughFunctionReturn {
  public static final String NAME = "Property";

  @Nullable
  private String propertyName;

  public OlapDrillthroughPropertyFunctionReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public void setup(OlapEvaluationContext context) {
    // Replaces the base setup, which would evaluate the whole argument and require a dimension;
    // here only the identifier's prefix is evaluated.
    assertArgumentCount(context);

    if (attributeInstr == null) {
      throw new CdShouldNotBeHereProgrammingException("internal error: unexpected missing attribute instruction!");
    }

    // For example, an argument whose prefix evaluates to a level takes that level's hierarchy's
    // dimension, and its last part names the property; an argument that is not an identifier is
    // rejected.
    if (attributeInstr instanceof OlapIdentifierInstr instr) {
      OlapEntityIdentifier id = instr.getId();
      // A single-part identifier leaves nothing to name the dimension, so it is rejected.
      if (id.getPartCount() > 1) {
        OlapEntity dimOrHierOrLevel = instr
            .removeLastPart()
            .execute(context);

        switch (dimOrHierOrLevel) {
          case OlapDimension olapDimension -> dimension = olapDimension;
          case OlapHierarchy olapHierarchy -> dimension = olapHierarchy.getDimension();
          case OlapLevel level -> dimension = level.getHierarchy().getDimension();
          // A null result, or any other entity kind such as a member, is reported as a type
          // mismatch on the argument's MDX.
          case null, default ->
              throw new OlapEvaluationException(getLocationRange(), OlapErrorCode.DRILLTHROUGH_PROPERTY_ARGUMENT_TYPE_MISMATCH, attributeInstr.getMdx());
        }

        // Set only after the dimension is resolved, so a failed switch leaves both fields unset.
        propertyName = id.getLastPartAsName();
      }
      else {
        throw new OlapEvaluationException(getLocationRange(), OlapErrorCode.DRILLTHROUGH_PROPERTY_ARGUMENT_TYPE_MISMATCH, attributeInstr.getMdx());
      }
    }
    else {
      throw new OlapEvaluationException(getLocationRange(), OlapErrorCode.DRILLTHROUGH_PROPERTY_ARGUMENT_TYPE_MISMATCH, attributeInstr.getMdx());
    }
  }

  @Override
  public List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext) {
    // Both checks fail when createProcessors is called before a successful setup.
    if (dimension == null) {
      throw new CdShouldNotBeHereProgrammingException("internal error: unexpected missing dimension!");
    }

    if (propertyName == null) {
      throw new CdShouldNotBeHereProgrammingException("internal error: unexpected missing property!");
    }

    List<OlapDrillthroughReturnProcessor> processors = new ArrayList<>();
    // Always marked as specified in the request, and it carries any user-defined column name from
    // this return.
    processors.add(new OlapDrillthroughPropertyReturnProcessor(nameContext, true, getUserDefinedColumnName(), dimension, propertyName));

    return processors;
  }
}
