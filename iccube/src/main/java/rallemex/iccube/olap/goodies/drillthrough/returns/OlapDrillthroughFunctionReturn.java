/*
 * Maps RETURN function names to the classes that implement them and shares the setup of
 * single-dimension-argument functions. A static block registers each class by reflection: it reads
 * the class's static NAME field and its (expression, argument list) constructor. create looks up
 * the builder by the expression's name and falls back to an unknown-function return when there is
 * none. setup checks the argument count, evaluates the first argument, requires it to be a
 * dimension, stores it and passes it to the subclass hook; subclasses read the stored dimension
 * afterward, so setup must run first.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.entity.OlapEntity;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.eval.select.context.OlapEvaluationContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturn;
import rallemex.iccube.olap.util.CdCaseInsensitiveHashMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class OlapDrillthroughFunctionReturn extends OlapDrillthroughReturn {
  private static final Map<String, ReturnBuilder> builders;

  static {
    // A registration that throws escapes this static initializer, so the class fails to initialize
    // and no function return can be created.
    builders = new CdCaseInsensitiveHashMap<>();

    registerBuilder(OlapDrillthroughRowIdReturn.class);
    registerBuilder(OlapDrillthroughPartitionIdReturn.class);
    registerBuilder(OlapDrillthroughCellReturn.class);

    /* Calculated members */
    registerBuilder(OlapDrillthroughCalcMemberReturn.class);
    registerBuilder(OlapDrillthroughCalcMemberNameReturn.class);
    registerBuilder(OlapDrillthroughCalcMemberUniqueNameReturn.class);
    registerBuilder(OlapDrillthroughCalcMemberTupleReturn.class);
    registerBuilder(OlapDrillthroughCalcMemberInstrReturn.class);

    registerBuilder(OlapDrillthroughNameFunctionReturn.class);
    registerBuilder(OlapDrillthroughUniqueNameFunctionReturn.class);
    registerBuilder(OlapDrillthroughKeyFunctionReturn.class);
    registerBuilder(OlapDrillthroughPropertyFunctionReturn.class);
  }

  /**
   * Kept in addition to the superclass copy so its drillthrough-specific methods, such as
   * getFirstArgumentMdx, can be called without a cast.
   */
  protected final MdxDrillthroughFunctionReturnExpression myReturnExpression;

  protected final List<OlapInstr> arguments;
  @Nullable
  protected final OlapInstr attributeInstr;
  @Nullable
  protected OlapDimension dimension;

  protected OlapDrillthroughFunctionReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression);
    myReturnExpression = returnExpression;
    this.arguments = arguments;
    // Null only when there are no arguments; assertArgumentCount normally rejects that first, but
    // it is protected and may be overridden.
    attributeInstr = !arguments.isEmpty() ? arguments.getFirst() : null;
  }

  public static OlapDrillthroughFunctionReturn create(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    String name = returnExpression.getName();
    ReturnBuilder builder = builders.get(name);
    if (builder != null) {
      return builder.create(returnExpression, arguments);
    }

    // Unknown names do not fail at creation time; the returned object carries the case forward to
    // later processing.
    return new OlapDrillthroughUnknownFunctionReturn(returnExpression, arguments);
  }

  public abstract String getName();

  @Override
  public void setup(OlapEvaluationContext context) {
    // Runs before the first argument is evaluated, so an argument count other than one is reported
    // as a count error and not as a type error.
    assertArgumentCount(context);

    if (attributeInstr == null) {
      throw new CdShouldNotBeHereProgrammingException("internal error: unexpected missing attribute instruction!");
    }

    OlapEntity attribute = attributeInstr.execute(context);
    if (!(attribute instanceof OlapDimension)) {
      // The error names the first argument's MDX when available, otherwise the whole expression's
      // MDX.
      String mdx = myReturnExpression.getFirstArgumentMdx();
      if (mdx == null) {
        mdx = myReturnExpression.asMdx();
      }

      throw new OlapEvaluationException(getLocationRange(), OlapErrorCode.DRILLTHROUGH_FUNCTION_DIM_ARGUMENT_TYPE_MISMATCH, mdx);
    }

    // Kept in a non-final field because it is known only after evaluation; it stays null until
    // setup succeeds.
    dimension = (OlapDimension) attribute;

    setup(context, dimension);
  }

  protected void assertArgumentCount(OlapEvaluationContext context) {
    // Accepts exactly one argument; for example two arguments raise the count error with values 2
    // and 1.
    if (arguments.size() != 1) {
      throw new OlapEvaluationException(getLocationRange(), OlapErrorCode.DRILLTHROUGH_UNEXPECTED_FUNCTION_ARGUMENT_COUNT, arguments.size(), 1);
    }
  }

  /**
   * Hook for sub-classes, called once the dimension of the first argument has been resolved.
   *
   * @param context   evaluation context
   * @param dimension not null dimension attached to the first argument of the function
   */
  protected void setup(OlapEvaluationContext context, OlapDimension dimension) {
  }

  private static void registerBuilder(Class<? extends OlapDrillthroughReturn> clazz) {
    try {
      // Each registered class must declare a static NAME field of type String, which becomes its
      // lookup key.
      Field nameField = clazz.getDeclaredField("NAME");
      String name = (String) nameField.get(null);
      // Each registered class must declare a constructor taking exactly these two parameter types.
      Constructor<? extends OlapDrillthroughReturn> constructor = clazz.getDeclaredConstructor(MdxDrillthroughFunctionReturnExpression.class, List.class);
      ReturnBuilder builder = new ReturnBuilder(clazz, constructor);
      // Under the Map contract, a second class with the same NAME replaces the earlier builder.
      builders.put(name, builder);
    }
    catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException ex) {
      throw new CdProgrammingException("internal error: class [" + clazz.getName() + "]!", ex);
    }
  }

  private static class ReturnBuilder {
    private final Class<? extends OlapDrillthroughReturn> clazz;
    private final Constructor<? extends OlapDrillthroughReturn> constructor;

    public ReturnBuilder(final Class<? extends OlapDrillthroughReturn> clazz, final Constructor<? extends OlapDrillthroughReturn> constructor) {
      this.clazz = clazz;
      this.constructor = constructor;
    }

    public OlapDrillthroughFunctionReturn create(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
      try {
        // The cast requires each registered class to extend OlapDrillthroughFunctionReturn, even
        // though registerBuilder accepts any OlapDrillthroughReturn.
        return (OlapDrillthroughFunctionReturn) constructor.newInstance(returnExpression, arguments);
      }
      catch (InstantiationException | IllegalAccessException | InvocationTargetException ex) {
        // InvocationTargetException wraps any exception thrown by the constructor itself, so
        // constructor failures also surface as programming exceptions.
        throw new CdProgrammingException("internal error: could not create the class [" + clazz.getName() + "]!", ex);
      }
    }
  }
}
