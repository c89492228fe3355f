package ru.elroro.ecm.eademo.service.diadoc;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;
import ru.elroro.ecm.eademo.entity.DocPackageModel;

/**
 * Lombok generates getters, setters, equals and hashCode; the class is serializable so the result
 * can pass between tiers.
 */
@Data
public class DiadocPackageAutoCreationResult implements Serializable {
    /**
     * Fixed serialVersionUID; changing it breaks deserialization of results serialized earlier.
     */
    private static final long serialVersionUID = 3792487514825343734L;

    /**
     * Созданные пакеты для заполнения для обработки менеджером Диадок
     */
    private ArrayList<DocPackageModel> createdPackages;

    /**
     * Сообщение об ошибке, если таковая возникла
     */
    private String errorMessage;

    /**
     * Имя опознанного правила
     */
    private String ruleName;

    /**
     * Если `true` - путь найден, но принятие решения о создании пакета не выполнимо.
     * Например, в связи с отсутствием данных или правил.
     * <p>
     * Менеджер Диадок должен обработать результат самостоятельно
     */
    private boolean toManualProcess;
}
