/* Stand-in for the maker's framework RPC servlet (not available): the server half of the client's
   DefineRPCAdapter.ajaxRpcCallBackExec(bean, method, params). dispatch() holds the whole contract, so a GWT
   RemoteServiceServlet can call it too; doPost serves it as a plain HTTP form: fields "bean", "method", every other
   field is a param (a whole number is passed as a Long, a field given twice as a List); the answer is the Map as
   "key=value" lines, or the localized failure text with status 400 (business rule) or 500. */
package com.dev.energy.server.servlet;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.exception.EnergyServerRuntimeException;
import com.dev.energy.server.exception.OriginalBusinessException;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.energy.server.web.security.UserHolder;

public class RPCServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** Key of the notices (LocalizedMessage queue) in the answer. */
	public static final String MESSAGES = "messages";

	/** Key of a return value that is not a Map. */
	public static final String RESULT = "result";

	protected ApplicationContext ac;

	public void init(ServletConfig sc) throws ServletException {
		super.init(sc);
		ac = WebApplicationContextUtils.getRequiredWebApplicationContext(sc.getServletContext());
	}

	/**
	 * Calls the public method methodName taking one Map of the bean beanName (the transactional proxy) and answers
	 * the Map it returns (void: empty; any other value under "result"), with the queued notices under "messages".
	 * A failure is thrown as EnergyServerRuntimeException carrying the localized text; a BusinessException stays
	 * its cause.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map<Object, Object> dispatch(ApplicationContext ac, String beanName, String methodName, Map params) {
		try {
			Object bean = ac.getBean(beanName);
			Method method = null;
			for (Method m : bean.getClass().getMethods()) {
				if (m.getName().equals(methodName) && m.getParameterTypes().length == 1
						&& m.getParameterTypes()[0] == Map.class) {
					method = m;
				}
			}
			if (method == null) {
				throw new EnergyServerRuntimeException("No method " + methodName + "(Map) on bean " + beanName);
			}
			Object value;
			try {
				value = method.invoke(bean, params == null ? new HashMap() : params);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			Map<Object, Object> result = new HashMap<Object, Object>();
			if (value instanceof Map) {
				result.putAll((Map) value);
			} else if (method.getReturnType() != void.class) {
				result.put(RESULT, value);
			}
			List<String> messages = LocalizedMessage.drainMessages();
			if (!messages.isEmpty()) {
				result.put(MESSAGES, messages);
			}
			return result;
		} catch (Throwable e) {
			throw new EnergyServerRuntimeException(localize(e), e);
		}
	}

	private static String localize(Throwable e) {
		String model = UserHolder.getReferenceModel();
		String language = UserHolder.getLanguage();
		if (e instanceof OriginalBusinessException) {
			return e.getMessage();
		}
		if (e instanceof BusinessException) {
			BusinessException be = (BusinessException) e;
			return LocalizedMessage.getLocalizedMessage(be.getKey(), be.getArgs(), model, language);
		}
		String name = e.getClass().getSimpleName();
		String text = LocalizedMessage.getLocalizedMessage(name, model, language);
		return !name.equals(text) || e.getMessage() == null ? text : e.getMessage();
	}

	@SuppressWarnings("rawtypes")
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		req.setCharacterEncoding("UTF-8");
		Map<String, Object> params = new HashMap<String, Object>();
		for (Map.Entry<String, String[]> field : req.getParameterMap().entrySet()) {
			if (field.getKey().equals("bean") || field.getKey().equals("method")) {
				continue;
			}
			List<Object> values = new ArrayList<Object>();
			for (String value : field.getValue()) {
				values.add(value.matches("-?\\d{1,18}") ? (Object) Long.valueOf(value) : value);
			}
			params.put(field.getKey(), values.size() == 1 ? values.get(0) : values);
		}
		StringBuilder answer = new StringBuilder();
		try {
			Map result = dispatch(ac, req.getParameter("bean"), req.getParameter("method"), params);
			for (Object entry : result.entrySet()) {
				answer.append(((Map.Entry) entry).getKey()).append('=').append(((Map.Entry) entry).getValue()).append('\n');
			}
		} catch (EnergyServerRuntimeException e) {
			res.setStatus(e.getCause() instanceof BusinessException ? HttpServletResponse.SC_BAD_REQUEST
					: HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			answer.append(e.getMessage());
		}
		res.setContentType("text/plain; charset=UTF-8");
		res.getOutputStream().write(answer.toString().getBytes("UTF-8"));
	}

}
